/*
 * Orders node ids by the weight their MultiLevelTrie reports, for use as a priority-queue
 * comparator.
 */
package com.telmevan.weighted;

import com.telmevan.weighted.levels.MultiLevelTrie;
import java.util.Comparator;

/**
 * Compares nodes in the trie by their weights, in ascending order.
 */
final class ChildOrderComparator implements Comparator{

    private MultiLevelTrie trie;

    ChildOrderComparator(PrioritizedTrie prioritizedTrie, MultiLevelTrie trie)
    {
        this.trie = trie;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments must be Integer node ids; any other type throws ClassCastException.
        Integer i1 = (Integer) o1;
        Integer i2 = (Integer) o2;
        int c1 = trie.weight(i1);
        int c2 = trie.weight(i2);
        return c1 < c2 ? -1 : c1 > c2 ? 1 : 0;
    }
}
