/*
 * Keeps the word cache within its owning TrieCache's capacity by dropping the earliest-inserted
 * entry whenever a put pushes the size past that limit.
 */
package com.telmevan.letter;

import java.util.LinkedHashMap;
import java.util.Map;

final class BoundedLruMap extends LinkedHashMap {

    private TrieCache owner;
    
    BoundedLruMap(TrieCache owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        return size() > owner.capacity;
    }
}
