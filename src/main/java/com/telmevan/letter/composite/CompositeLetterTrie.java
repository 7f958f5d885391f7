/*
 * Presents several trie chunks as one trie over a single index space: each call splits a global
 * index into a chunk number and a local offset, then forwards to that chunk. The constructor
 * requires every chunk except the last to match the first chunk's size, and the last to be no
 * larger, so dividing by that size always finds the right chunk.
 */
package com.telmevan.letter.composite;

import com.telmevan.letter.packed.RawLetterTrie;

public final class CompositeLetterTrie implements RawLetterTrie {
    
    private final RawLetterTrie[] tries;
    private final int chunkSize;
    
    public CompositeLetterTrie(RawLetterTrie[] tries) {
        if (tries == null || tries.length == 0) {
            throw new IllegalArgumentException("letterTries is null or empty");
        }
        int len = tries[0].size();
        for (int counter = 1; counter < tries.length - 1; ++counter) {
            if (tries[counter].size() != len) {
                throw new IllegalArgumentException("All letter tries but the last have to have the same size");
            }
        }
        if (tries[tries.length - 1].size() > len) {
            throw new IllegalArgumentException("Last chunk must be equal or lower than the rest by node count");
        }
        this.tries = tries;
        this.chunkSize = len;
    }

    @Override
    public final char letterAt(int index) {
        // With chunkSize 1000, index 2345 reads tries[2] at local index 345.
        return tries[index / chunkSize].letterAt(index % chunkSize);
    }

    @Override
    public final int size() {
        int result = 0;
        for (RawLetterTrie letterTrie : tries) {
            result += letterTrie.size();
        }
        return result;
    }

    @Override
    public final int firstChild(int index) {
        // The chunk's result is returned unchanged, so its links must already be global indices;
        // PackedLetterTrie produces them by adding its base.
        return tries[index / chunkSize].firstChild(index % chunkSize);
    }

    @Override
    public final int childCount(int index) {
        return tries[index / chunkSize].childCount(index % chunkSize);
    }

    @Override
    public final int parent(int index) {
        return tries[index / chunkSize].parent(index % chunkSize);
    }

    @Override
    public final int weight(int index) {
        return tries[index / chunkSize].weight(index % chunkSize);
    }

    @Override
    public final boolean isValid(int index) {
        return tries[index / chunkSize].isValid(index % chunkSize);
    }
    
}
