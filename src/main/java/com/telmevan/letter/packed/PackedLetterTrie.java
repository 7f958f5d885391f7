/*
 * Reads trie nodes from 10-byte records: weight at offset 0, letter at 2, first-child offset at 4,
 * child count at 6 and parent offset at 8. Numeric fields are decoded by adding Short.MAX_VALUE to
 * the stored short, and links are resolved against base plus the local index.
 */
package com.telmevan.letter.packed;

import com.telmevan.util.ByteCodec;

public class PackedLetterTrie implements RawLetterTrie {
    
    private byte[] bytes ;
    private int base;

    public PackedLetterTrie(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public char letterAt(int index) {
        index *= 10;
        return (char) ByteCodec.readShort(bytes, index + 2);
    }
    
    @Override
    public int size() {
        return bytes.length / 10;
    }

    
    // child and parent links are stored relative to the node's global index
    @Override
    public int firstChild(int index) {
        int fc = ByteCodec.readShort(bytes, index * 10 + 4) + Short.MAX_VALUE;
        // A decoded -1 means no child and is returned as is; otherwise, with base 1000, index 5
        // and offset 3, the first child is 1008.
        fc = (fc != -1) ? fc + (base + index) : fc;
        return fc;
    }

    @Override
    public int childCount(int index) {
        index *= 10;
        int cc = ByteCodec.readShort(bytes, index + 6) + Short.MAX_VALUE;
        return cc;
    }

    @Override
    public int parent(int index) {
        int prt = ByteCodec.readShort(bytes, index * 10 + 8) + Short.MAX_VALUE;
        prt = (prt != -1) ? base + index - prt : prt;
        return prt;
    }

    @Override
    public int weight(int index) {
        index *= 10;
        int w = ByteCodec.readShort(bytes, index) + Short.MAX_VALUE;
        return w;
    }

    @Override
    public boolean isValid(int index) {
        return weight(index) != -1;
    }
    
    public void setBase(int i) {
        base = i;
    }
    
}
