/*
 * Stores trie nodes in one growable byte array, ten bytes per node, with each field a 16-bit short
 * written through ByteCodec after subtracting Short.MAX_VALUE, so that -1 fits. Readers add
 * Short.MAX_VALUE back, which makes every field round-trip any value from -1 to 65534. Node ids
 * are array slots that addNode hands out in order, and slot 0 is the root that init creates.
 */
package com.telmevan.tiny.array;

import com.app.storage.ByteStore;
import com.app.storage.StorageException;
import com.telmevan.util.ByteCodec;

public class ArrayTrie implements EditableTrie, SiblingNavigator
{

    /**
     * Offset        |        Length (bytes)       | Type  | Function
     * ------------- | --------------------------- | ----- | --------
     * 0             | 2                           | short | Node parent position
     * 2             | 2                           | short | Node letter
     * 4             | 2                           | short | Node first child offset
     * 6             | 2                           | short | Node next sibling offset
     * 8             | 2                           | short | Node count offset
     *
     */
    private static final int BYTES_PER_LETTER = 10;
    /**
     * Growth step in bytes: the array starts with room for 10000 nodes, and each growth adds room
     * for 10000 more.
     */
    private static final int INITIAL_GROW = 100000;

    private byte[] bytes;
    /**
     * Index of the last used node slot, where -1 means no nodes; size() returns this plus one.
     */
    private int lastIndex;

    public ArrayTrie()
    {
        init();
    }

    private void init()
    {
        bytes = new byte[INITIAL_GROW];
        lastIndex = -1;
        // The root gets id 0 because lastIndex is -1 just before this call; its offset-8 field
        // holds -1.
        int root = addNode('*', -1);
        setFirstChild(root, -1);
        setNextSibling(root, -1);
        setParent(root, -1);
    }

    @Override
    public char letterAt(int nodeId)
    {
        // The letter is stored as its raw 16 bits, so casting the short back to char restores any
        // char.
        return (char) ByteCodec.readShort(bytes, nodeId * BYTES_PER_LETTER + 2);
    }

    @Override
    public int size()
    {
        return lastIndex + 1;
    }
    @Override
    public int firstChild(int nodeId)
    {
        // Reads offset 4, the first-child field; the count at offset 8 is read by parent.
        return ByteCodec.readShort(bytes, nodeId * BYTES_PER_LETTER + 4) + Short.MAX_VALUE;
    }
    @Override
    public boolean isValid(int index)
    {
        // True unless the offset-0 field, the one setParent writes, holds -1; addNode starts every
        // node at -1 there.
        return weight(index) != -1;
    }

    @Override
    public int weight(int nodeid)
    {
        // Example: after setParent(n, 0) the stored short is -32767, and adding 32767 gives back
        // 0.
        return ByteCodec.readShort(bytes, nodeid * BYTES_PER_LETTER) + Short.MAX_VALUE;
    }
    @Override
    public int addNode(char letter, int weight)
    {
        // Grows when the last slot is taken: with 100000 bytes, lastIndex 9999 triggers a copy
        // into 200000 bytes before slot 10000 is used.
        if (lastIndex == bytes.length / BYTES_PER_LETTER - 1) {
            // Make sure we can hold at least the current size, plus one
            byte[] tmp = new byte[bytes.length + INITIAL_GROW];
            System.arraycopy(bytes, 0, tmp, 0, bytes.length);
            bytes = tmp;
        }

        lastIndex++;
        setLetter(lastIndex, letter);
        // The second argument goes to the offset-8 field, which parent() reads back.
        setCount(lastIndex, weight);
        setFirstChild(lastIndex, -1);
        setNextSibling(lastIndex, -1);

        setParent(lastIndex, -1);

        return lastIndex;
    }

    public void setLetter(int nodeId, char letter)
    {
        ByteCodec.writeShort(bytes, nodeId * BYTES_PER_LETTER + 2, (short) letter);
    }

    public void setCount(int nodeId, int count)
    {
        // toOffsetShort throws IllegalArgumentException for values above 65534.
        ByteCodec.writeShort(bytes, nodeId * BYTES_PER_LETTER + 8, ByteCodec.toOffsetShort(count));
    }
    @Override
    public void setParent(int nodeid, int parent)
    {
        ByteCodec.writeShort(bytes, nodeid * BYTES_PER_LETTER, ByteCodec.toOffsetShort(parent));
    }
    @Override
    public void save(ByteStore byteStore, String s) throws StorageException
    {
        // Writes only the used prefix, (lastIndex + 1) * 10 bytes, under "tinyLetter" followed by
        // s.
        byteStore.write("tinyLetter" + s, bytes, 0, (lastIndex + 1) * BYTES_PER_LETTER);
    }
    @Override
    public int childCount(int nodeId)
    {
        // Callers must not use this, because it always throws.
        throw new UnsupportedOperationException("A linked raw letter trie does not support the method getLetterChildrenCount");
    }
    @Override
    public void setFirstChild(int nodeid, int firstChild)
    {
        ByteCodec.writeShort(bytes, nodeid * BYTES_PER_LETTER + 4, ByteCodec.toOffsetShort(firstChild));
    }
    @Override
    public void load(ByteStore byteStore, String s) throws StorageException
    {
        byte[] bytes = byteStore.read("tinyLetter" + s);
        // A missing or empty entry keeps the current array. Otherwise the loaded array is full up
        // to its last slot, so the next addNode grows it first.
        if (bytes != null && bytes.length > 0) {
            this.bytes = bytes;
            this.lastIndex = bytes.length / BYTES_PER_LETTER - 1;
        }
    }
    @Override
    public void setNextSibling(int nodeid, int sibling)
    {
        ByteCodec.writeShort(bytes, nodeid * BYTES_PER_LETTER + 6, ByteCodec.toOffsetShort(sibling));
    }
    @Override
    public void clear()
    {
    }
    @Override
    public int parent(int nodeId)
    {
        return ByteCodec.readShort(bytes, nodeId * BYTES_PER_LETTER + 8) + Short.MAX_VALUE;
    }
    @Override
    public int getNextSibling(int nodeid)
    {
        return ByteCodec.readShort(bytes, nodeid * BYTES_PER_LETTER + 6) + Short.MAX_VALUE;
    }

}
