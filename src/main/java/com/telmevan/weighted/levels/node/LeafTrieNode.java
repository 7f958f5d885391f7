/*
 * Base for leaf node stores, which have no children: the first-child and child-count accessors
 * throw UnsupportedOperationException.
 */
package com.telmevan.weighted.levels.node;

public abstract class LeafTrieNode extends ByteTrieNode {

    public LeafTrieNode(int size) {
        super(size);
    }

    @Override
    public void setFirstChild(int index, int firstChild) {
        throw new UnsupportedOperationException("Cannot set first word child on leaf node");
    }

    @Override
    public int firstChild(int index) {
        throw new UnsupportedOperationException("Cannot retrieve first word child from leaf node");
    }

    @Override
    public int childCount(int index) {
        throw new UnsupportedOperationException("Cannot retrieve word children count from leaf node");
    }
}
