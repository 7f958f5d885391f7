package com.welrorel.model.index.trie.core;

/**
 Main trie interface (allows for traversal).
 */
public interface Trie {

    /* Trie size */
    public int size();

    /* First child */
    public int firstChild(int index);

    /* Score */
    public int weight(int index);

    /* Child count */
    public int childCount(int index);

    /* Word index */
    public int wordIndex(int index);
}
