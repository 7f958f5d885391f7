/*
 * Adds next-sibling lookup to the raw letter trie operations.
 */
package com.telmevan.tiny.array;

import com.telmevan.letter.packed.RawLetterTrie;

public interface SiblingNavigator extends RawLetterTrie
{
    int getNextSibling(int nodeid);
}
