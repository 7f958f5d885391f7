/*
 * Joins tries of any sizes into one index space. The constructor records cumulative sizes in
 * offsets; each lookup finds the owning trie with chunkIndex, subtracts the preceding offset and
 * delegates.
 */
package com.welrorel.model.index.trie.core;

public class CompositeTrie implements Trie {

    // List of tries per every chunk
    protected Trie[] tries;

    // Offsets per every Trie
    // Offset[i] = sums of all the sizes of tries 0,1,...,i
    // There is no entry for the last trie
    protected int[] offsets;

    public CompositeTrie(Trie[] tries) {

        super();

        if (tries == null || tries.length == 0) {
            throw new IllegalArgumentException("rawWordTries and rawWordTrieSizes must be valid");
        }

        for (int i = 0; i < tries.length; i++) {
            if (tries[i] == null) {
                throw new IllegalArgumentException("Null rawWordTrie is not allowed.");
            }
        }

        this.tries = tries;

        // One entry fewer than tries, so a single trie gives an empty array and every index maps
        // to it.
        this.offsets = new int[tries.length-1];

        int sum = 0;

        for (int i = 0; i < tries.length-1; i++) {
            sum = sum + tries[i].size();
            offsets[i] = sum;
        }
    }

    @Override
    public int size() {
        // Sums all but the last trie through offsets, then adds the last trie's size.
        return (offsets.length > 0 ? offsets[offsets.length-1] : 0) + tries[tries.length-1].size();
    }

    @Override
    public int firstChild(int index) {

        int chunkIndex = chunkIndex(index);

        if (chunkIndex > 0) {
            // With sizes 10, 20 and 5, offsets are [10, 30]; index 25 lands in trie 1 as local
            // node 15, and index 35 in trie 2 as node 5.
            index = index - (offsets[chunkIndex - 1]);
        }

        return tries[chunkIndex].firstChild(index);
    }

    @Override
    public int weight(int index) {

        int chunkIndex = chunkIndex(index);

        if (chunkIndex > 0) {
            index = index - (offsets[chunkIndex - 1]);
        }

        return tries[chunkIndex].weight(index);
    }

    @Override
    public int childCount(int index) {

        int chunkIndex = chunkIndex(index);

        if (chunkIndex > 0) {
            index = index - (offsets[chunkIndex - 1]);
        }

        return tries[chunkIndex].childCount(index);
    }

    @Override
    public int wordIndex(int index) {

        int chunkIndex = chunkIndex(index);

        if (chunkIndex > 0) {
            index = index - (offsets[chunkIndex - 1]);
        }

        return tries[chunkIndex].wordIndex(index);
    }

    /**
     * Linear scan for the first offset greater than index; indexes at or past the last offset,
     * out-of-range ones included, go to the last trie, and negative ones to trie 0.
     */
    public int chunkIndex(int index) {
        int i = 0;
        while (i < offsets.length && index >= offsets[i]) {
            ++i;
        }
        return i;
    }
}
