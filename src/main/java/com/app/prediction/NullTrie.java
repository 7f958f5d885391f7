/*
 * Implements EditableTrie with nothing stored: size reports 1 but isValid is false for every node,
 * lookups and addNode return -1, childCount is 0 and letters are 0. Save, load, clear and every
 * setter do nothing. ThreadedPredictor wraps it in a TinyTrie for its starting model.
 */
package com.app.prediction;

import com.app.storage.ByteStore;
import com.telmevan.tiny.array.EditableTrie;

// Empty placeholder used until the real model is loaded
final class NullTrie implements EditableTrie {

    private NullTrie() { super(); }

    NullTrie(byte unused) {
        this();
    }

    @Override
    public void save(ByteStore out, String name) { }

    @Override
    public void load(ByteStore in, String name) { }

    @Override
    public void clear() { }

    @Override
    public int size() { return 1; }

    /**
     * Returning -1 rather than a new index means any added letter is dropped.
     */
    @Override
    public int addNode(char letter, int parent) { return -1; }

    @Override
    public void setParent(int child, int parent) { }

    @Override
    public int firstChild(int parent) { return -1; }

    @Override
    public int getNextSibling(int child) { return -1; }

    @Override
    public int parent(int parent) { return -1; }

    @Override
    public void setFirstChild(int parent, int child) { }

    @Override
    public void setNextSibling(int child, int sibling) { }

    @Override
    public int childCount(int parent) { return 0; }

    @Override
    public boolean isValid(int node) { return false; }

    @Override
    public char letterAt(int node) { return 0; }

    @Override
    public int weight(int node) { return -1; }
}
