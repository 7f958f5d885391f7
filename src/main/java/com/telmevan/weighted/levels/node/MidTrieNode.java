/*
 * Base for editable middle-level node stores, which refuse childCount by throwing
 * UnsupportedOperationException.
 */
package com.telmevan.weighted.levels.node;

public abstract class MidTrieNode extends ByteTrieNode {

    public MidTrieNode(int size) {
        super(size);
    }
    
    @Override
    public int childCount(int index) {
        throw new UnsupportedOperationException("Cannot retrieve word children count from editable mid node");
    }
}
