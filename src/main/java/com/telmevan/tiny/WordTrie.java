package com.telmevan.tiny;

import com.telmevan.letter.LetterTrie;
import com.telmevan.tiny.array.EditableTrie;

/**
 * A trie that can both be edited and read letter by letter.
 */
public interface WordTrie extends EditableTrie, LetterTrie
{
    /**
     * Adds the word to the trie, creating nodes for the letters that are missing, and marks its last node.
     *
     * @param word The word to add
     * @return the index of the last character of the word
     */
    int addWord(String word);
}
