package com.telmevan.letter.packed;

/**
 * Node access to a letter trie. Node 0 is the root. weight is the node's word root index, -1 for a
 * node that is only a prefix; firstChild and parent are node indexes, -1 for none.
 */
public interface RawLetterTrie {

    public char letterAt(int index);

    public int size();

    public int firstChild(int index);

    public int childCount(int index);

    public int parent(int index);

    public int weight(int index);

    public boolean isValid(int index);
}
