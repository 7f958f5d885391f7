/*
 * Adds finding or incrementing a child, keyed by word, to a level-based ranked trie.
 */
package com.telmevan.weighted;

import com.welrorel.model.index.trie.RankedTrie;
import com.telmevan.weighted.levels.LevelTrie;

public interface WeightedTrie extends LevelTrie, RankedTrie
{
    int addOrIncrement(int parent, int word, boolean update, int incBy);
}
