/*
 * Persistable trie that allocates nodes per level and lets callers set links, weights and letters.
 */
package com.telmevan.weighted.levels;

import com.app.storage.DataStore;

public interface LevelTrie extends DataStore, LevelNavigator
{
    int allocateNode(int level);
    void setFirstChild(int nodeid, int firstChild);
    int nodeCount();
    void setNextSibling(int nodeid, int sibling);
    void setWeight(int nodeid, int value);
    void setLetter(int nodeid, int letter);
}
