/*
 * Implements Trie with no nodes: size, childCount and weight are 0, and firstChild and wordIndex
 * return -1. ThreadedCompleter wraps it in a LetterIndex as its starting word index.
 */
package com.app.prediction;

import com.welrorel.model.index.trie.core.Trie;

// Empty placeholder used until the real model is loaded
final class NullUnigramModel implements Trie {

    private NullUnigramModel() { super(); }

    NullUnigramModel(byte unused) {
        this();
    }

    @Override
    public int size() { return 0; }

    @Override
    public int firstChild(int node) { return -1; }

    @Override
    public int weight(int node) { return 0; }

    @Override
    public int childCount(int node) { return 0; }

    @Override
    public int wordIndex(int node) { return -1; }
}
