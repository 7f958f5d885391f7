/*
 * Reads trie nodes from 18-byte records with int-wide fields: weight at offset 0, a short letter
 * at 4, first-child offset at 6, child count at 10 and parent offset at 14. Fields are read
 * without the Short.MAX_VALUE shift, and links resolve against base plus the local index as in
 * PackedLetterTrie, with -1 meaning no link.
 */
package com.telmevan.letter.packed;

import com.telmevan.util.ByteCodec;

public final class WideLetterTrie implements RawLetterTrie {
    
    private byte[] bytes;
    private int base;

    @Override
    public final char letterAt(int index) {
        index = index * 18 + 4;
        return (char) ByteCodec.readShort(bytes, index );
    }
    
    @Override
    public final int size() {
        return bytes.length / 18;
    }

    @Override
    public final int firstChild(int index) {
        int fc = ByteCodec.readInt(bytes, index * 18 + 6);
        fc = (fc != -1) ? fc + (base + index) : fc;
        return fc;
    }

    @Override
    public final int childCount(int index) {
        index = index * 18 + 10;
        int cc = ByteCodec.readInt(bytes, index);
        return cc;
    }

    @Override
    public final int parent(int index) {
        int prt = ByteCodec.readInt(bytes, index * 18 + 14);
        prt = (prt != -1) ? base + index - prt : prt;
        return prt;
    }

    @Override
    public final int weight(int index) {
        index = index * 18;
        int w = ByteCodec.readInt(bytes, index);
        return w;
    }

    @Override
    public final boolean isValid(int index) {
        return weight(index) != -1;
    }
    
    public final void setBase(int i) {
        base = i;
    }
}
