/*
 * Abstract Trie base adding no members; Packed11Trie builds on it.
 */
package com.welrorel.model.index.trie.core.packed;

import com.welrorel.model.index.trie.core.Trie;

public abstract class PackedTrie implements Trie {
}
