/*
 * Stores leaf nodes as 6-byte records: letter at offset 0 (also read back by wordIndex), weight at
 * 2 and next-sibling index at 4, each written with ByteCodec.toOffsetShort and read back by adding
 * Short.MAX_VALUE.
 */
package com.telmevan.weighted.levels.node;

import com.telmevan.util.ByteCodec;

public class TinyLeafNode extends LeafTrieNode {

    public TinyLeafNode(int size) {
        super(size);
        // All three tiny node kinds use the prefix "tinyWord", so saving two of them under the
        // same name writes the same key.
        prefix = "tinyWord";
    }

    @Override
    public void setNextSibling(int index, int nextIndex) {
        index *= 6;
        ByteCodec.writeShort(data, index + 4, ByteCodec.toOffsetShort(nextIndex));
    }

    @Override
    public int getNextSibling(int index) {
        index *= 6;
        return ByteCodec.readShort(data, index + 4) + Short.MAX_VALUE;
    }
    
    @Override
    public int weight(int index) {
        index *= 6;
        return ByteCodec.readShort(data, index + 2) + Short.MAX_VALUE;
    }
    
    @Override
    public void setWeight(int index, int weight) {
        index *= 6;
        ByteCodec.writeShort(data, index + 2, ByteCodec.toOffsetShort(weight));
    }

    @Override
    public int wordIndex(int index) {
        index *= 6;
        return ByteCodec.readShort(data, index) + Short.MAX_VALUE;
    }

    @Override
    public void setLetter(int index, int letter) {
        index *= 6;
        ByteCodec.writeShort(data, index, ByteCodec.toOffsetShort(letter));
    }

    @Override
    protected final int getNodeSize() {
        return 6;
    }

    @Override
    protected final void initNode(int index) {
        // A fresh node starts with no letter or sibling (-1) and weight 1.
        setLetter(index,-1);
        setWeight(index, 1);
        setNextSibling(index, -1);
    }

}
