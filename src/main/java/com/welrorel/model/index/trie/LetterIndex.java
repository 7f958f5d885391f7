/*
 * Wraps a Trie, passes navigation calls straight through, and adds ranking of a node's children by
 * weight. Children are read as contiguous indexes starting at firstChild, and a firstChild of -1
 * stops the scan. topChildren uses a linear scan when one child is wanted and otherwise a
 * BoundedPriorityQueue ordered by NodeWeightOrder.
 */
package com.welrorel.model.index.trie;

import com.welrorel.model.index.trie.core.Trie;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class LetterIndex implements RankedTrie {

    private final Trie trie;
    private final Comparator nodeOrder;

    public LetterIndex(Trie rawLetterTrie) {

        if (rawLetterTrie == null) {
            throw new IllegalArgumentException("rawLetterTrie cannot be null");
        }

        this.trie = rawLetterTrie;

        this.nodeOrder = new NodeWeightOrder(this, rawLetterTrie);
    }

    @Override
    public int size() {
        return trie.size();
    }

    @Override
    public int firstChild(int index) {
        return trie.firstChild(index);
    }

    @Override
    public int weight(int index) {
        return trie.weight(index);
    }

    @Override
    public int childCount(int index) {
        return trie.childCount(index);
    }

    public List bestChild(int index) {

        int best = -1;
        int bestWeight = -1;
        int child = trie.firstChild(index);
        int lastChild = child + trie.childCount(index) - 1;

        for (; child <= lastChild; ++child) {

            if (child == -1)
                break;

            int weight = trie.weight(child);

            // Strict comparison keeps the earliest child among equal weights; an empty list means
            // the node has no children.
            if (best == -1 || weight > bestWeight) {
                bestWeight = weight;
                best = child;
            }
        }

        List list = new LinkedList();

        if (best != -1)
            list.add(Integer.valueOf(best));

        return list;
    }

    @Override
    public List topChildren(int index, int maxChildIndices) {

        if (maxChildIndices == 1) {
            return bestChild(index);
        }

        else {

            // The queue keeps the maxChildIndices heaviest children with the lightest at its head;
            // a capacity below 1 makes PriorityQueue throw IllegalArgumentException. Once full, a
            // child not heavier than the head is rejected.
            PriorityQueue pq = new BoundedPriorityQueue(maxChildIndices, this.nodeOrder);
            LinkedList result = new LinkedList();
            int child = trie.firstChild(index);
            int lastChild = child + trie.childCount(index) - 1;

            for (; child <= lastChild; ++child) {

                if (child == -1) {
                    break;
                }

                pq.add(Integer.valueOf(child));
            }

            while (!pq.isEmpty()) {
                // Removal yields ascending weight, so inserting at the front gives descending:
                // weights 5, 9, 2 with limit 2 give [9, 5].
                result.add(0, pq.remove());
            }

            return result;
        }
    }

    @Override
    public int wordIndex(int index) {
        return trie.wordIndex(index);
    }
}
