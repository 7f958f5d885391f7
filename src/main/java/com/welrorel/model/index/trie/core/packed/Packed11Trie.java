/*
 * Reads nodes from fixed 11-byte records: an int word index at offset 0, a weight byte at 4, an
 * int first child at 5 and a short child count at 9, decoded with ByteCodec.
 */
package com.welrorel.model.index.trie.core.packed;

import com.telmevan.util.ByteCodec;

public class Packed11Trie extends PackedTrie {

    private byte[] data;


    public Packed11Trie(byte[] rawTrieData) {
        this.data = rawTrieData;
    }

    @Override
    public int size() {
        return data.length / 11;
    }

    @Override
    public int firstChild(int index) {

        int offset = index * 11;
        return ByteCodec.readInt(data,offset + 5);
    }

    @Override
    public int weight(int index) {
        // Adding Byte.MAX_VALUE maps the signed byte -128..127 to -1..254.
        return (data[index * 11 + 4] + Byte.MAX_VALUE);
    }

    @Override
    public int childCount(int index) {

        int offset = index * 11;
        return ByteCodec.readShort(data,offset + 9) + Short.MAX_VALUE;
    }

    @Override
    public int wordIndex(int index) {

        int offset = index * 11;
        return ByteCodec.readInt(data,offset);
    }
}
