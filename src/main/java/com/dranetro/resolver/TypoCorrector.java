package com.dranetro.resolver;

import com.client.AppLogger;
import com.a.c.token.EditType;
import com.a.c.token.ErrorSuggestion;
import com.welrorel.model.TrieModel;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * 
 * <p>TypoCorrector resolves typing errors by trying several characters of each hint.
 * The number of characters tried per hint grows step by step up to 6 until enough candidates are found.
 * 
 */
public class TypoCorrector extends AbstractResolver
{

    public TypoCorrector (final AppLogger logger, final boolean strict)
    {
        super (logger, strict);
        name = "TYPO";
    }

    /**
     *  Find valid combinations and put in a priority queue.
     *
     * @param hintList      the list of hints that should correspond to the correction
     * @param fitnessLimit  the maximum number of characters of a hint that are tried
     * @param candidates    store of found candidates
     * @param type          type of correction
     * @param state         hint position, character position and trie position to continue from
     * @param newPaths      store of states to continue from in the next round
     */
    private void searchTypos (final List hintList, final int fitnessLimit, final PriorityQueue candidates, final EditType type,
            final SearchState state, final Set newPaths)
    {
        // Current parameters in the searchTypos
        int hintPosition = state.listIndex;
        int suffixIndex = state.charIndex;
        // inputPosition holds the trie index.
        int trieIndex = state.inputPosition;

        // The language model being used
        final TrieModel languageModel = getDataSource ();

        // Check if we have a typo as we are at end of hints.
        if (hintPosition == hintList.size ())
        {
            // Check that the current string is a complete word
            if (languageModel.getLetters ().isValid (trieIndex))
            {
                // Any complete word is added, including one that matches the hints exactly.
                addCandidate (hintList, trieIndex, EditType.TYPO, candidates);
            }
        }
        else
        {
            // Recurse down the tree to get possible typo candidates
            final char[] hint = (char[]) hintList.get (hintPosition);

            // A resumed state starts at its saved character, so characters before it in this hint
            // are not retried.
            for (int j = suffixIndex; (j < hint.length) && (j < fitnessLimit); j++)
            {
                final char curChar = hint[j];
                final int nextTrieIndex = languageModel.getLetters ().step (trieIndex, curChar);

                if (nextTrieIndex != -1)
                {
                    // Try the next prefix
                    searchTypos (hintList, fitnessLimit, candidates, type, new SearchState (this, hintPosition + 1, 0, nextTrieIndex), newPaths);
                }
                else if (hint.length >= fitnessLimit)
                {
                    // If we have not found an exact prefix match, save it for an iterative deepening on the next round
                    newPaths.add (new SearchState (this, hintPosition, j, trieIndex));
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dranetro.resolver.AbstractResolver#resolve(java.util.List, boolean)
     */
    @Override
    protected final List resolve (final List hintList, final boolean strict)
    {
        final List correctionCandidate = new LinkedList ();

        final PriorityQueue candidates = new BoundedPriorityQueue (3, true, comparator);
        final long start = System.currentTimeMillis ();

        // Number of characters per hint tried in the first round
        int initialFitnessLimit = 3;

        if (strict)
        {
            // Accept both cases of the first key if strict is set
            if (logger.isLoggable ())
            {
                for (int i = 0; i < hintList.size (); i++)
                {
                    final char[] hintKey = (char[]) hintList.get (i);
                    logger.info (getLogTag () + "  hintKeysA:" + String.valueOf (hintKey));
                }
            }
            initialFitnessLimit = 4; // The first hint gets one more character, so try one more per hint
            if (hintList.size () > 0)
            {
                final char[] hintKey0 = (char[]) hintList.get (0);
                if (hintKey0.length > 0)
                {
                    // Use upper and lower case of the letter
                    final StringBuilder buffer = new StringBuilder (hintKey0.length + 1);
                    // For a character without case, such as the apostrophe, both appends give the
                    // same character, so it appears twice.
                    buffer.append (Character.toUpperCase (hintKey0[0]));
                    buffer.append (Character.toLowerCase (hintKey0[0]));

                    // Then the rest as is
                    for (int k = 1; k < hintKey0.length; k++)
                    {
                        buffer.append (hintKey0[k]);
                    }

                    // Replace the character
                    hintList.remove (0);
                    hintList.add (0, buffer.toString ().toCharArray ());

                    if (logger.isLoggable ())
                    {
                        for (int i = 0; i < hintList.size (); i++)
                        {
                            final char[] hintKey = (char[]) hintList.get (i);
                            logger.info (getLogTag () + "  hintKeysB:" + String.valueOf (hintKey));
                        }
                    }
                }
            }
        }

        // Keep track of where we were at the last step.
        Set oldPaths = new HashSet ();
        // newPaths is cleared at the start of each round and copied into oldPaths at the end, so
        // each round resumes only from the misses of the previous one. Without strict the rounds
        // use limits 4, 5 and 6; with strict, 5 and 6. They stop early once 3 candidates are
        // found.
        Set newPaths = new HashSet ();

        // Find valid combinations
        searchTypos (hintList, initialFitnessLimit, candidates, EditType.TYPO, new SearchState (this, 0, 0, 0), oldPaths);

        // Repeat with more characters per hint until the limit of 6 or 3 candidates are found
        for (int currentFitnessLimit = initialFitnessLimit + 1;
             (currentFitnessLimit <= 6) && (candidates.size () < 3);
             currentFitnessLimit++)
        {
            // Explore each possible path by one more letter
            newPaths.clear ();
            for (final Iterator itr = oldPaths.iterator (); itr.hasNext ();)
            {
                SearchState state = (SearchState) itr.next ();
                searchTypos (hintList, currentFitnessLimit, candidates, EditType.TYPO, state, newPaths);
            }

            // Swap paths and start over again
            oldPaths.clear ();
            // Copied rather than shared, since newPaths is cleared at the start of the next round.
            oldPaths.addAll (newPaths);
        }

        if (logger.isLoggable ())
        {
            final long time = System.currentTimeMillis () - start;
            logger.info (getLogTag () + " " + candidates.size () + " combinations found in " + time + " milliseconds");
        }

        // Return the best matching typo candidates
        while (! candidates.isEmpty ())
        {
            final ErrorSuggestion suggestion = (ErrorSuggestion) candidates.remove ();
            // Prepended, like the other resolvers.
            correctionCandidate.add (0, suggestion);
        }

        return correctionCandidate;
    }
}
