/*
 * Base for root-level node stores, whose records carry no sibling link, letter or word index:
 * those accessors and childCount throw UnsupportedOperationException, leaving weight and
 * first-child storage to subclasses such as TinyRootNode.
 */
package com.telmevan.weighted.levels.node;

public abstract class RootTrieNode extends ByteTrieNode {

    public RootTrieNode(int size) {
        super(size);
    }
    
    @Override
    public void setNextSibling(int index, int nextIndex) {
        throw new UnsupportedOperationException("Cannot set next word sibling on root node");
    }
    @Override
    public int getNextSibling(int index) {
        throw new UnsupportedOperationException("Cannot retrieve next word sibling from root node");
    }
    
    @Override
    public int childCount(int index) {
        throw new UnsupportedOperationException("Cannot retrieve word children count from root node");
    }
    
    @Override
    public int wordIndex(int nodeIndex) {
        throw new UnsupportedOperationException("Cannot retrieve word index from root node");
    }
    
    @Override
    public void setLetter(int nodeIndex, int letter) {
        throw new UnsupportedOperationException("Cannot set word index on root node");
    }
}
