/*
 * Ranks two ErrorSuggestion objects by their fitness. Equality is checked before fitness, so equal
 * suggestions give 0 whatever their fitness.
 */
package com.dranetro.resolver;

import com.a.c.token.ErrorSuggestion;

import java.util.Comparator;

/**
 * Orders corrections by fitness; equal corrections compare as 0.
 */
final class CandidateComparator implements Comparator
{
    CandidateComparator (final AbstractResolver resolver)
    {
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public final int compare (final Object obj1, final Object obj2)
    {
        int result = 0;
        final ErrorSuggestion s1 = (ErrorSuggestion) obj1;
        final ErrorSuggestion s2 = (ErrorSuggestion) obj2;

        if (s1.equals (s2))
        {
            result = 0;
        }
        else if (s1.getFitness () < s2.getFitness ())
        {
            // A lower fitness sorts first: fitness 2 against 5 gives -1, and 5 against 2 falls
            // through to 1.
            result = -1;
        }
        else
        {
            result = 1;
        }

        return result;
    }
}
