/*
 * Wraps a MultiLevelTrie as a weighted trie in which each node's children form a singly linked
 * sibling list. addOrIncrement finds or appends a child under a parent and puts each new node one
 * level below its parent's level. topChildren ranks a parent's children by weight. The other
 * methods pass straight to the wrapped trie, which maps global node ids to their levels.
 */
package com.telmevan.weighted;

import com.app.storage.ByteStore;
import com.app.storage.StorageException;
import com.welrorel.model.queue.BoundedPriorityQueue;
import com.telmevan.weighted.levels.MultiLevelTrie;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class PrioritizedTrie implements WeightedTrie
{

    private final MultiLevelTrie trie;
    private final Comparator comparator;

    public PrioritizedTrie(MultiLevelTrie editableRawLetterTrie)
    {
        if (editableRawLetterTrie == null) {
            throw new IllegalArgumentException("editableRawLetterTrie cannot be null");
        }

        this.trie = editableRawLetterTrie;
        // The comparator reads weights from this same wrapped trie, so the ranking sees every
        // setWeight made through this class.
        this.comparator = new ChildOrderComparator(this, editableRawLetterTrie);
    }

    @Override
    public int size()
    {
        return trie.size();
    }

    @Override
    public int addOrIncrement(int letterId, int child, boolean update, int incBy)
    {
        int prevSibling = -1;
        int nodeid = firstChild(letterId);

        // Linear walk of the sibling list. When nothing matches, prevSibling ends on the last
        // child, which is where a new node gets linked.
        while (nodeid != -1) {
            if (wordIndex(nodeid) == child) {
                break;
            } else {
                prevSibling = nodeid;
                nodeid = getNextSibling(prevSibling);
            }
        }

        // A new child comes from the level after its parent's: a parent in level 0 gets a node
        // from level 1.
        if (nodeid == -1) {
            // Add new
            nodeid = allocateNode(trie.chunkIndex(letterId) + 1);
            // -1 means the level is full, so nothing is linked.
            if (nodeid == -1) {
                return -1;
            }
            // Only the letter is set here; the new node keeps whatever weight allocateNode gave
            // it, and update and incBy play no part.
            setLetter(nodeid, child);

            // Appends at the tail, after the last sibling, or as the first child when the parent
            // had none.
            if (prevSibling != -1) {
                setNextSibling(prevSibling, nodeid);
            } else {
                setFirstChild(letterId, nodeid);
            }
        } else if (update) {
            // An existing child gains incBy only when update is true; otherwise it is returned as
            // is.
            setWeight(nodeid, weight(nodeid) + incBy);
        }

        return nodeid;
    }

    /**
     * Passed through unchanged; the wrapped trie maps the global id to its level.
     */
    @Override
    public void setFirstChild(int nodeid, int firstChild)
    {
        trie.setFirstChild(nodeid, firstChild);
    }

    @Override
    public void save(ByteStore byteStore, String s) throws StorageException
    {
        trie.save(byteStore, s);
    }
    @Override
    public int nodeCount()
    {
        return trie.nodeCount();
    }

    @Override
    public void load(ByteStore byteStore, String s) throws StorageException
    {
        trie.load(byteStore, s);
    }

    @Override
    public int weight(int value)
    {
        return trie.weight(value);
    }

    @Override
    public void setNextSibling(int nodeid, int sibling)
    {
        trie.setNextSibling(nodeid, sibling);
    }

    @Override
    public int childCount(int nodeId)
    {
        return trie.childCount(nodeId);
    }

    @Override
    public void setWeight(int nodeid, int value)
    {
        trie.setWeight(nodeid, value);
    }

    @Override
    public void clear()
    {
        trie.clear();
    }

    @Override
    public int wordIndex(int nodeid)
    {
        return trie.wordIndex(nodeid);
    }

    @Override
    public void setLetter(int nodeid, int letter)
    {
        trie.setLetter(nodeid, letter);
    }

    @Override
    public int getNextSibling(int nodeid)
    {
        return trie.getNextSibling(nodeid);
    }

    @Override
    public int firstChild(int nodeId)
    {
        return trie.firstChild(nodeId);
    }

    /**
     * Get up to n children of letter ordered, highest ranks first
     *
     * @param key - The key
     * @param n   - The number of children to get
     * @return The list of children, with the most common first
     */
    @Override
    public List topChildren(int key, int n)
    {
        // The queue is capacity-bounded to n and ordered by ascending weight.
        PriorityQueue pq = new BoundedPriorityQueue(n, comparator);

        int nodeid = trie.firstChild(key);
        while (nodeid != -1) {
            pq.add(nodeid);

            nodeid = trie.getNextSibling(nodeid);
        }

        List toReturn = new LinkedList();
        while (!pq.isEmpty()) {
            // Each removed id is put at the front, which reverses removal order. If the queue
            // gives up the lowest weight first, as PriorityQueue does, the list ends up heaviest
            // first.
            toReturn.add(0, pq.remove());
        }

        return toReturn;
    }

    @Override
    public int allocateNode(int level)
    {
        return trie.allocateNode(level);
    }
}
