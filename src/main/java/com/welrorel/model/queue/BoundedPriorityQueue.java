package com.welrorel.model.queue;

import java.util.Comparator;
import java.util.PriorityQueue;

public class BoundedPriorityQueue extends PriorityQueue {

    private final int capacity;
    private boolean distinct = false;


    public BoundedPriorityQueue(int capacity, Comparator orderComparator) {
        // Capacity doubles as the initial heap size; PriorityQueue rejects values below 1.
        super(capacity, orderComparator);
        this.capacity = capacity;
    }

    /**
     * Keeps at most capacity elements. The head is the smallest element per the comparator;
     * once full, a new element replaces the head only if it orders above it.
     * With distinct set, elements already contained are rejected.
     */
    public BoundedPriorityQueue(int capacity, boolean distinct, Comparator orderComparator) {
        super(capacity, orderComparator);
        this.capacity = capacity;
        this.distinct = distinct;
    }


    @Override
    public boolean add(Object obj) {
        // Routing add through offer keeps the bound for both entry points.
        return this.offer(obj);
    }

    @Override
    public boolean offer(Object obj) {

        if (this.size() == capacity) {

            // A newcomer that ties the head is rejected, so the earlier equal element stays.
            if (comparator().compare(obj, this.peek()) <= 0)
                return false;

            else if (distinct && this.contains(obj))
                return false;

            else {
                // The head is dropped before inserting, so the size never exceeds capacity.
                super.remove();
                super.offer(obj);
                return true;
            }

        } else if (distinct && this.contains(obj)) {
            return false;
        }

        super.offer(obj);
        return true;
    }
}
