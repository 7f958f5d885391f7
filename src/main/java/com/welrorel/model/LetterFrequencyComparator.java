package com.welrorel.model;

import java.util.Comparator;

/**
 * Compares two letter nodes by the weight of their word roots.
 * 
 */
final class LetterFrequencyComparator implements Comparator {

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
    LetterFrequencyComparator(TrieModel wordCmp, TrieModel theModel) {
        this.model = theModel;
    }

    /**
     * Compare two root letter nodes
     * 
     * @param a
     *            A wrapper.
     * @param b
     *            Another wrapper.
     * @return The total order.
     */
    @Override
    public final int compare(Object a, Object b) {
        int aw = ((Integer) a).intValue();
        int bw = ((Integer) b).intValue();
        
        // Each letter node is mapped to its word root before weights are read, so letter nodes are
        // ranked by their word's weight. Equal weights compare as 0.
        int awt = model.getWords().weight(model.getLetters().weight(aw));
        int bwt = model.getWords().weight(model.getLetters().weight(bw));
        if (awt < bwt) {
            return -1;
        } else if (awt > bwt) {
            return 1;
        } else {
            return 0;
        }
    }

}
