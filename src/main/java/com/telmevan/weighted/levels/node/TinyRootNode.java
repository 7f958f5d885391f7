/*
 * Stores root nodes as 4-byte records addressed with index << 2: weight at offset 0 and
 * first-child index at 2, both written with ByteCodec.toOffsetShort and read back by adding
 * Short.MAX_VALUE.
 */
package com.telmevan.weighted.levels.node;

import com.telmevan.util.ByteCodec;

public class TinyRootNode extends RootTrieNode {

    public TinyRootNode(int size) {
        super(size);
        prefix = "tinyWord";
    }

    @Override
    public int weight(int index) {
        return ByteCodec.readShort(data, index << 2) + Short.MAX_VALUE;
    }

    @Override
    public void setWeight(int index, int weight) {
        ByteCodec.writeShort(data, index << 2, ByteCodec.toOffsetShort(weight));
    }

    @Override
    public void setFirstChild(int index, int firstChild) {
        // Node 3 occupies bytes 12 to 15, so its first child sits at byte 14.
        index = (index << 2) + 2;
        ByteCodec.writeShort(data, index, ByteCodec.toOffsetShort(firstChild));
    }

    @Override
    public int firstChild(int index) {
        index = (index << 2) + 2;
        return ByteCodec.readShort(data, index) + Short.MAX_VALUE;
    }

    @Override
    protected final int getNodeSize() {
        return 4;
    }

    @Override
    protected final void initNode(int index) {
        // Each new root starts with weight 1 and first child -1.
        setWeight(index, 1);
        setFirstChild(index, -1);
    }
}
