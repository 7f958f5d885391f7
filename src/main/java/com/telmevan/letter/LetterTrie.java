/*
 * Adds string-level navigation to raw node access: walking a prefix, stepping by one letter, and
 * building or fetching a node's word.
 */
package com.telmevan.letter;

import com.telmevan.letter.packed.RawLetterTrie;

public interface LetterTrie extends RawLetterTrie {

    public int walk(String prefix);

    public int findWord(String str);

    public int step(int index, char letter);

    public String wordAt(int index);

    public String buildWord(int wordNode);
}
