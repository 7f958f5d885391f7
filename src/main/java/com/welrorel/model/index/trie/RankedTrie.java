package com.welrorel.model.index.trie;

import com.welrorel.model.index.trie.core.Trie;

import java.util.List;

/**
 * A trie that can list a node's children by descending weight.
 */
public interface RankedTrie extends Trie {

    /**
     * Returns up to maxChildren child nodes of the searchKey node, highest weight first.
     */
    public List topChildren(int searchKey, int maxChildren);

}
