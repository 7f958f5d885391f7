/*
 * Orders IndexedSuggestion objects by getIndex, larger first, returning 0 only when equals holds;
 * unequal items with the same index compare as 1.
 */
package com.welrorel.engine.scoring;

import com.a.c.token.IndexedSuggestion;

import java.util.Comparator;

final class ScoreOrder
        implements Comparator {

    ScoreOrder(Scorer scorer) {
    }

    @Override
    public final int compare(Object obj, Object obj1) {

        IndexedSuggestion t1 = (IndexedSuggestion) obj;
        IndexedSuggestion t2 = (IndexedSuggestion) obj1;

        if (t1.equals(t2))
            return 0;

        if (t1.getIndex() > t2.getIndex())
            return -1;
        else
            return 1;
    }
}
