/*
 * Presents several tries as one index space by splitting an index into a chunk number and an
 * offset within it, which needs every chunk but the last to match the first chunk's size. The
 * reported size is the caller's trieSize, not computed from the chunks.
 */
package com.welrorel.model.index.trie.chunked;

import com.welrorel.model.index.trie.core.Trie;

public final class ChunkedTrie implements Trie {

    private int chunkSize;

    private int size;

    private Trie[] chunks;

    public ChunkedTrie(Trie[] wordTries, int trieSize) {

        if (wordTries == null || wordTries.length == 0) {
            throw new IllegalArgumentException("wordTries is null or empty");
        }

        int firstTrieSize = wordTries[0].size();

        // Checks only the chunks between the first and the last; the last may be smaller.
        for (int i = 1; i < wordTries.length - 1; i++) {
            if (wordTries[i].size() != firstTrieSize) {
                throw new IllegalArgumentException("All word tries but the last have to have the same size");
            }
        }
        
        if (wordTries[wordTries.length - 1].size() > firstTrieSize) {
            throw new IllegalArgumentException("Last chunk must be equal or lower than the rest by node count");
        }

        this.size = trieSize;
        this.chunks  = wordTries;
        this.chunkSize = firstTrieSize;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final int firstChild(int index) {
        // With chunkSize 1000, index 2345 reads node 345 of chunk 2; the chunk's answer is
        // returned without adding the chunk's start. A first chunk of size 0 makes lookups divide
        // by zero.
        return chunks[index / chunkSize].firstChild(index % chunkSize);
    }

    @Override
    public final int weight(int index) {
        return chunks[index / chunkSize].weight(index % chunkSize);
    }

    @Override
    public final int childCount(int index) {
        return chunks[index / chunkSize].childCount(index % chunkSize);
    }

    @Override
    public final int wordIndex(int index) {
        return chunks[index / chunkSize].wordIndex(index % chunkSize);
    }

}
