package com.welrorel.model;

import java.util.Comparator;

/**
 * Compares two integer objects by the given word weight against another.
 * 
 */
final class FrequencyComparator implements Comparator {

    /** The model used. */
    private TrieModel model;

    /**
     * Constructor.
     * 
     * @param wordCmp
     *            The enclosing model (unused).
     * @param theModel
     *            The model used.
     */
    FrequencyComparator(TrieModel wordCmp, TrieModel theModel) {
        this.model = theModel;
    }

    /**
     * Compare two words.
     * 
     * @param a
     *            A wrapper.
     * @param b
     *            Another wrapper.
     * @return The total order.
     */
    @Override
    public final int compare(Object a, Object b) {
        // Both arguments must be Integer word-trie node indexes, or the cast throws
        // ClassCastException.
        int aw = ((Integer) a).intValue();
        int bw = ((Integer) b).intValue();
        
        // Nodes are ordered by ascending weight, and equal weights compare as 0. The trie is read
        // through getWords on every call, so a replaced trie is used at once.
        int awt = model.getWords().weight(aw);
        int bwt = model.getWords().weight(bw);
        if (awt < bwt) {
            return -1;
        } else if (awt > bwt) {
            return 1;
        } else {
            return 0;
        }
    }

}
