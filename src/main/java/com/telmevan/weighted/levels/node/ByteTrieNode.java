/*
 * Manages a growable byte buffer of fixed-size node records whose layout subclasses define through
 * getNodeSize and initNode. last is the index of the newest allocated node, capacity caps how many
 * nodes may exist, and save and load move the used bytes to and from a ByteStore under prefix plus
 * name. The constructor runs init, and through it the subclass's getNodeSize and initNode, before
 * any subclass constructor body runs.
 */
package com.telmevan.weighted.levels.node;

import com.app.storage.ByteStore;
import com.app.storage.StorageException;
import com.telmevan.weighted.levels.LevelNavigator;
import com.telmevan.weighted.levels.LevelTrie;

public abstract class ByteTrieNode implements LevelTrie, LevelNavigator {

    protected byte[] data;
    
    private int last;
    
    private int capacity;
    
    protected String prefix;
    
    public ByteTrieNode(int capacity) {
        this.capacity = capacity;
        init();
    }
    
    /**
     * Node 0 is allocated here, so size() is 0 right after construction.
     */
    private void init() {
        data = new byte[getNodeSize() * 1000];
        last = -1;
        allocateNode(0);
    }
    
    @Override
    public int size() {
        return last;
    }
    
    @Override
    public void save(ByteStore repo, String name) throws StorageException {
        // Writes only the allocated records, (last + 1) * getNodeSize() bytes, leaving out spare
        // grown space.
        repo.write(prefix + name, data, 0, (last + 1) * getNodeSize());
    }
    
    @Override
    public int nodeCount() {
        // This is the allocation limit, not the number of allocated nodes, which is size() +
        // 1.
        return capacity;
    }
    
    @Override
    public void load(ByteStore repo, String name) throws StorageException {
        byte[] dta = repo.read(prefix + name);
        if (dta != null && dta.length > 0) {
            data = dta;
            // A loaded buffer is exactly full, so the next allocateNode grows it; empty or missing
            // data keeps the current nodes.
            last = data.length / getNodeSize() - 1;
        }
    }
    
    protected abstract int getNodeSize();
    
    @Override
    public void clear() {
        
    }
    
    @Override
    public int allocateNode(int chars) {
        int result;
        // With capacity 0, last starts at -1, which equals capacity - 1, so even node 0 is refused
        // and -1 is returned.
        if (last == capacity - 1) {
            result = -1;
        } else {
            // grow the buffer by another 1000 nodes once it is full
            if (last == (data.length / getNodeSize() - 1)) {
                byte[] temp = new byte[data.length + getNodeSize() * 1000];
                System.arraycopy(data, 0, temp, 0, data.length);
                data = temp;
            }
            last++;
            initNode(last);
            result = last;
        }
        return result;
    }

    protected abstract void initNode(int index);
}
