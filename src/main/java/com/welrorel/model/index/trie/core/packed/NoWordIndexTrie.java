/*
 * Abstract Trie base for node formats without a word index; wordIndex always throws
 * UnsupportedOperationException.
 */
package com.welrorel.model.index.trie.core.packed;

import com.welrorel.model.index.trie.core.Trie;

public abstract class NoWordIndexTrie implements Trie {

    @Override
    public int wordIndex(int index) {
        throw new UnsupportedOperationException("Cannot retrieve word index from root node index");
    }
}
