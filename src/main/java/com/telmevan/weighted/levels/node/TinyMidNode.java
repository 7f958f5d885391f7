/*
 * Stores middle nodes as 8-byte records addressed with index << 3: letter at offset 0 (the same
 * short that wordIndex reads), weight at 2, first-child index at 4 and next-sibling index at 6.
 * Values are written with ByteCodec.toOffsetShort and read back by adding Short.MAX_VALUE.
 */
package com.telmevan.weighted.levels.node;

import com.telmevan.util.ByteCodec;

public class TinyMidNode extends MidTrieNode {

    public TinyMidNode(int size) {
        super(size);
        prefix = "tinyWord";
    }

    @Override
    public void setFirstChild(int index, int firstChild) {
        // Node 5 starts at byte 40, so its first child is stored at bytes 44 and 45.
        index = (index << 3) + 4;
        ByteCodec.writeShort(data, index, ByteCodec.toOffsetShort(firstChild));
    }

    @Override
    public int firstChild(int index) {
        index = (index << 3) + 4;
        return ByteCodec.readShort(data, index) + Short.MAX_VALUE;
    }

    @Override
    public void setNextSibling(int index, int nextIndex) {
        index = (index << 3) + 6;
        ByteCodec.writeShort(data, index, ByteCodec.toOffsetShort(nextIndex));
    }

    @Override
    public int getNextSibling(int index) {
        index = (index << 3) + 6;
        return ByteCodec.readShort(data, index) + Short.MAX_VALUE;
    }

    @Override
    public int weight(int index) {
        index = (index << 3) + 2;
        return ByteCodec.readShort(data, index) + Short.MAX_VALUE;
    }

    @Override
    public void setWeight(int index, int weight) {
        index = (index << 3) + 2;
        ByteCodec.writeShort(data, index, ByteCodec.toOffsetShort(weight));
    }

    @Override
    public int wordIndex(int index) {
        index = (index << 3);
        return ByteCodec.readShort(data, index) + Short.MAX_VALUE;
    }

    @Override
    public void setLetter(int index, int letter) {
        index = (index << 3);
        ByteCodec.writeShort(data, index, ByteCodec.toOffsetShort(letter));
    }

    @Override
    protected final int getNodeSize() {
        return 8;
    }

    @Override
    protected final void initNode(int index) {
        // New nodes have no first child, sibling or letter (-1) and weight 1, so firstChild
        // returns -1 until setFirstChild is called.
        setFirstChild(index, -1);
        setNextSibling(index, -1);
        setWeight(index, 1);
        setLetter(index,-1);
    }
}
