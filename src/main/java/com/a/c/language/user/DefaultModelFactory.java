/*
 * Builds an empty EditableModel from two tries: a TinyTrie over an ArrayTrie, and a
 * PrioritizedTrie that wraps a MultiLevelTrie with one node per level.
 * UserLanguageArchiver.predict calls it and passes the configured minimum word length as the level
 * count.
 */
package com.a.c.language.user;

import com.welrorel.model.EditableModel;
import com.telmevan.tiny.TinyTrie;
import com.telmevan.tiny.array.ArrayTrie;
import com.telmevan.weighted.PrioritizedTrie;
import com.telmevan.weighted.levels.LevelTrie;
import com.telmevan.weighted.levels.MultiLevelTrie;
import com.telmevan.weighted.levels.node.TinyLeafNode;
import com.telmevan.weighted.levels.node.TinyMidNode;
import com.telmevan.weighted.levels.node.TinyRootNode;

public class DefaultModelFactory implements ModelFactory
{
    @Override
    public EditableModel createModel(final int levels) {
        final ArrayTrie arrayTrie = new ArrayTrie();
        final TinyTrie tinyTrie = new TinyTrie(arrayTrie);
        // levels must be at least 2. With 1, the leaf replaces the root at index 0. With 0,
        // indexing fails, and a negative value cannot size the array.
        final LevelTrie[] levelTries = new LevelTrie[levels];
        final int[] bucketSizes = this.getBucketSizes();
        // first level, middle levels and last level each use their own bucket size
        levelTries[0] = new TinyRootNode(bucketSizes[0]);
        for (int i = 1; i < levels - 1; ++i) {
            levelTries[i] = new TinyMidNode(bucketSizes[1]);
        }
        levelTries[levels - 1] = new TinyLeafNode(bucketSizes[2]);
        final PrioritizedTrie prioritizedTrie = new PrioritizedTrie(new MultiLevelTrie(levelTries));
        return new EditableModel(tinyTrie, prioritizedTrie);
    }
    
    /**
     * Index 0 sizes the root, index 1 every middle level, index 2 the leaf. A subclass may return
     * other sizes.
     */
    public int[] getBucketSizes() {
        return new int[] { 15000, 20000, 30000 };
    }
}
