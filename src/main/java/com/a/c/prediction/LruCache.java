/*
 * A LinkedHashMap in access order that evicts its least recently used entry once it holds more
 * than 100 entries. toString lists the keys with the least recently accessed first.
 */
package com.a.c.prediction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class LruCache extends LinkedHashMap {
    
    private final int maxEntries;
    
    
    public LruCache(ResultCache aThis, final int maxEntries){
        super(101, 1.1f, true);
        // The limit stored is 100, whatever the constructor arguments are.
        this.maxEntries = 100;
    }
    
    @Override
    protected  boolean removeEldestEntry(final Map.Entry eldest) {
        // put calls this after each insertion, and returning true drops the eldest entry, so size
        // stays at most 100.
        return size() > maxEntries;
    }
    
    @Override
    public final String toString(){
        StringBuilder b = new StringBuilder();
        b.append("LRUCache");
        Set entrySet = entrySet();
        Iterator iterator = entrySet.iterator();
        while(iterator.hasNext()){
            Map.Entry e = (Map.Entry)iterator.next();
            // Keys are cast to String, so any other key type throws ClassCastException here.
            String key = (String)e.getKey();
            b.append("\n  ").append(key);
        }
        return b.toString();
    }
}
