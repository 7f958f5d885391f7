/*
 * Holds the word cache's entry limit, which its map reads on every insertion to decide whether to
 * evict.
 */
package com.telmevan.letter;

import java.util.LinkedHashMap;

public final class TrieCache {

    int capacity = 0;
    LinkedHashMap map;

    public TrieCache(int wordsNumber) {
        this.capacity = wordsNumber;
        map = new BoundedLruMap(this);
    }
}
