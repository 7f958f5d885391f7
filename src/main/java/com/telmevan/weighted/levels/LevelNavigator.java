/*
 * Adds next-sibling lookup to the core trie operations.
 */
package com.telmevan.weighted.levels;

import com.welrorel.model.index.trie.core.Trie;

public interface LevelNavigator extends Trie
{
    int getNextSibling(int nodeid);
}
