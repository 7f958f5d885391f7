/*
 * Abstract base for leaf-only tries: firstChild returns -1 and childCount 0, so child scans find
 * nothing.
 */
package com.welrorel.model.index.trie.core.packed;

import com.welrorel.model.index.trie.core.Trie;

public abstract class PackedTrieBase implements Trie {

    @Override
    public int firstChild(int index) {
        return -1;
    }

    @Override
    public int childCount(int index) {
        return 0;
    }

}
