/*
 * Joins several LevelTrie instances into one global id space in which each level's ids follow the
 * ids of the levels before it. Every per-node call maps the global id to its level with
 * chunkIndex, subtracts the total node count of the earlier levels, and forwards the local id. The
 * offsets behind this mapping are fixed in the constructor from each level's nodeCount at that
 * moment.
 */
package com.telmevan.weighted.levels;

import com.app.storage.ByteStore;
import com.app.storage.StorageException;
import com.welrorel.model.index.trie.core.CompositeTrie;

public class MultiLevelTrie extends CompositeTrie implements LevelTrie
{

    private LevelTrie[] levels;

    public MultiLevelTrie(LevelTrie[] levels)
    {
        super(levels);
        this.levels = levels;

        // Example: levels with node counts 100, 50 and 20 give offsets[0] = 100 and offsets[1] =
        // 150. The last level gets no entry.
        int count = 0;
        for (int i = 0; i < levels.length - 1; i++) {
            count += levels[i].nodeCount();
            offsets[i] = count;
        }
    }

    @Override
    public int size()
    {
        // Sums the sizes of the tries held by the superclass.
        int count = 0;
        for (int i = 0; i < tries.length; i++)
        {
            count += tries[i].size();
        }
        return count;
    }

    @Override
    public void setFirstChild(int nodeid, int firstChild) {


        // Example with the offsets above: global id 120 falls in level 1 and becomes local id 20.
        // Only the node id is translated; firstChild is stored exactly as passed.
        int level = chunkIndex(nodeid);

        if (level > 0) {
            nodeid = (nodeid - offsets[level - 1]);
        }

        levels[level].setFirstChild(nodeid, firstChild);

    }

    @Override
    public void save(ByteStore byteStore, String s) throws StorageException
    {
        for (int i = 0; i < levels.length; i++)
        {
            // The key depends only on the level's position: index 0 is stored under "_level_1",
            // and load uses the same keys.
            levels[i].save(byteStore, "_level_" + (i + 1));
        }
    }

    @Override
    public int nodeCount()
    {
        // With counts 100, 50 and 20 this gives 150 + 20 = 170.
        return offsets[offsets.length - 1] + levels[levels.length - 1].nodeCount();
    }

    @Override
    public void load(ByteStore byteStore, String s) throws StorageException
    {
        for (int i = 0; i < levels.length; i++)
        {
            levels[i].load(byteStore, "_level_" + (i + 1));
        }
    }

    @Override
    public void setNextSibling(int nodeid, int sibling)
    {
        // Same mapping as setFirstChild; the sibling value is forwarded unchanged.
        int levelIndex = chunkIndex(nodeid);

        if (levelIndex > 0) {
            nodeid = (nodeid - offsets[levelIndex - 1]);
        }

        levels[levelIndex].setNextSibling(nodeid, sibling);

    }

    @Override
    public void setWeight(int nodeid, int value)
    {
        int levelIndex = chunkIndex(nodeid);

        if (levelIndex > 0) {
            nodeid = (nodeid - offsets[levelIndex - 1]);
        }

        levels[levelIndex].setWeight(nodeid, value);

    }

    @Override
    public void clear() {
        for (LevelTrie trie : levels) {
            trie.clear();
        }
    }

    @Override
    public void setLetter(int nodeid, int letter)
    {
        int levelIndex = chunkIndex(nodeid);

        if (levelIndex > 0) {
            nodeid = (nodeid - offsets[levelIndex - 1]);
        }

        levels[levelIndex].setLetter(nodeid, letter);
    }
    @Override
    public int getNextSibling(int nodeid)
    {
        int levelIndex = chunkIndex(nodeid);

        if (levelIndex > 0) {
            nodeid = (nodeid - offsets[levelIndex - 1]);
        }
        return levels[levelIndex].getNextSibling(nodeid);
    }

    @Override
    public int allocateNode(int level)
    {
        // The level picks the local slot itself. A negative result, such as -1 for a full level,
        // is returned without translation.
        int offset = levels[level].allocateNode(0);
        if (offset < 0) {
            return offset;
        }
        // Example: if level 1 returns local 7, the global id is 7 + 100 = 107.
        return level > 0 ? offset + offsets[level - 1] : offset;
    }

}
