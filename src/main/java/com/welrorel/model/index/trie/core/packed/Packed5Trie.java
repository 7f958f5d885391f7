/*
 * Reads leaf nodes from 5-byte records, an int word index then a weight byte; PackedTrieBase
 * supplies no children.
 */
package com.welrorel.model.index.trie.core.packed;

import com.telmevan.util.ByteCodec;

public class Packed5Trie extends PackedTrieBase {

    private byte[] data;


    public Packed5Trie(byte[] rawTrieData) {
        this.data = rawTrieData;
    }

    @Override
    public int size() {
        return data.length / 5;
    }

    @Override
    public int weight(int index) {
        // The signed byte plus 127 gives -1 to 254.
        return (data[index * 5 + 4] + Byte.MAX_VALUE);
    }

    @Override
    public int wordIndex(int index) {

        int offset = index * 5;
        return ByteCodec.readInt(data,offset);
    }
}
