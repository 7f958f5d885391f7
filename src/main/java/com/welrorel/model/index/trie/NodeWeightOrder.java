/*
 * Compares Integer node indexes by their weight in the given trie, lighter first, so a priority
 * queue using it keeps the lightest node at its head.
 */
package com.welrorel.model.index.trie;

import com.welrorel.model.index.trie.core.Trie;

import java.util.Comparator;

final class NodeWeightOrder implements Comparator {

    private Trie trie;

    NodeWeightOrder(LetterIndex letterTrieIndex, Trie trie) {
        this.trie = trie;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Integer node1 = (Integer) obj1;
        Integer node2 = (Integer) obj2;

        int node1weight = this.trie.weight(node1.intValue());
        int node2weight = this.trie.weight(node2.intValue());

        return node1weight < node2weight ? -1 : (node1weight > node2weight ? 1 : 0);
    }

}
