package com.telmevan.tiny.array;

import com.app.trie.tries.letter.raw.LetterAccess;

/**
 * Adds next-sibling traversal; in ArrayTrie a missing sibling reads back as -1.
 */
public interface SiblingNavigator extends LetterAccess
{
    int getNextSibling(int nodeid);
}
