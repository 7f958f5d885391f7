/*
 * Reads nodes from 7-byte records with a weight byte at offset 0, an int first child at 1 and a
 * short child count at 5; word indexes are unsupported.
 */
package com.welrorel.model.index.trie.core.packed;

import com.telmevan.util.ByteCodec;

public class Packed7Trie extends NoWordIndexTrie {

    private byte[] data;


    public Packed7Trie(byte[] rawTrieData) {
        this.data = rawTrieData;
    }

    @Override
    public int size() {
        return data.length / 7;
    }

    @Override
    public int firstChild(int index) {

        int offset = index * 7;
        return ByteCodec.readInt(data,offset + 1);
    }

    @Override
    public int weight(int index) {
        // The signed byte plus 127 gives -1 to 254.
        return (data[index * 7] + Byte.MAX_VALUE);
    }

    @Override
    public int childCount(int index) {

        int offset = index * 7;
        return ByteCodec.readShort(data,offset + 5) + Short.MAX_VALUE;
    }
}
