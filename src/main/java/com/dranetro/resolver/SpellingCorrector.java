package com.dranetro.resolver;

import com.client.AppLogger;
import com.a.c.token.EditType;
import com.a.c.token.ErrorSuggestion;
import com.welrorel.model.TrieModel;
import com.app.language.LanguageSpecifics;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * SpellingCorrector tries to figure out correct words for keypress sequences that make up an invalid word
 * by replacing a letter with one of its replaceable keys. It checks whether the result is a valid word in the model.
 *
 */
public class SpellingCorrector extends AbstractResolver
{
    /** Map between a character and possible neighbour keys. */
    private Map neighborKeys;

    public SpellingCorrector (final AppLogger logger, final boolean strict)
    {
        super (logger, strict);
        name = "SPELLING";
    }

    /**
     * Find valid word combinations using a depth first search and
     * put the results in a priority queue. Only the first character of each hint is followed;
     * a letter may be replaced by one of its neighbour keys (ALTER).
     * 
     * @param hints       hints as a list of char arrays
     * @param hintPos     next position being considered
     * @param trieIndex   current index into the trie
     * @param candidates  store of found candidates
     * @param currentType current correction error type
     */
    private void searchSpellings (final List hints, final int hintPos, final int trieIndex, final PriorityQueue candidates,
             final EditType currentType)
    {
        final TrieModel languageModel = getDataSource ();

        // Check if we are at the end of the input string
        if (hintPos == hints.size ())
        {
            // Check if the current string in the tree is a correct word
            if (languageModel.getLetters ().isValid (trieIndex) && (currentType != EditType.NONE))
            {
                // Only paths with at least one replacement are added. A plain match of the hints
                // is not offered as a correction.
                addCandidate (hints, trieIndex, currentType, candidates);
            }
        }
        else if (hintPos <= hints.size ())
        {
            // We are still in a word, let's get the next letter
            final char[] hintKey = (char[]) hints.get (hintPos);
            // Runs at most once, for index 0. An empty hint ends this branch without a candidate.
            for (int i = 0; (i < hintKey.length) && (i <= 0); i++)
            {
                final char hintChar = hintKey[0];

                // Check to see if we have a valid correction at this point.
                final int nextTrieIndex = languageModel.getLetters ().step (trieIndex, hintChar);
                if (nextTrieIndex != -1)
                {
                    searchSpellings (hints, hintPos + 1, nextTrieIndex, candidates, currentType);
                }
                // Try the neighbour keys of the current letter
                if (neighborKeys != null)
                {
                    // The char is boxed to Character for the lookup, so the map's keys must be
                    // Character.
                    final Set neighbours = (Set) neighborKeys.get (hintChar);

                    if (neighbours != null)
                    {
                        final TrieModel neighbourModel = getDataSource ();

                        // Try by replacing the current letter with one from its neighborKeys
                        for (final Iterator itr = neighbours.iterator (); itr.hasNext ();)
                        {
                            // Each neighbour must be a Character; the cast and unboxing fail on
                            // any other element.
                            final char letter = (Character) itr.next ();
                            int nextNeighbourLetterIndex = neighbourModel.getLetters ().step (trieIndex, letter);

                            if (nextNeighbourLetterIndex != -1)
                            {
                                // The neighbour branch runs whatever currentType is, so several
                                // letters in one word may be replaced, each step keeping ALTER.
                                searchSpellings (hints, hintPos + 1, nextNeighbourLetterIndex, candidates, EditType.ALTER);
                            }
                        }
                    }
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
        // Fewer than 3 hints give an empty list.
        final List correctionCandidate = new LinkedList ();

        //Conservatively return nothing if there are only 2 or fewer hints.
        if (hintList.size () >= 3)
        {
            final PriorityQueue candidates = new BoundedPriorityQueue (3, true, comparator);
            final long start = System.currentTimeMillis ();

            if (logger.isLoggable ())
            {
                logger.info (getLogTag () + " findValidSpellingCombinations");
            }

            // Load the neighborKeys for the letters
            final LanguageSpecifics options = getDataSource ().getOptions ();

            if (options != null)
            {
                // If options are null, neighborKeys keeps the map from an earlier call or stays
                // null. When it is null no replacement happens and no candidate is found.
                neighborKeys = options.getReplaceable ();
            }

            // Find new word combinations
            searchSpellings (hintList, 0, 0, candidates, EditType.NONE);

            if (logger.isLoggable ())
            {
                final long time = System.currentTimeMillis () - start;
                logger.info (getLogTag () + " " + candidates.size () + " combinations found in " + time + " milliseconds");
            }

            // Return the best matching spelling suggestions
            while (! candidates.isEmpty ())
            {
                final ErrorSuggestion suggestion = (ErrorSuggestion) candidates.remove ();
                // Prepending reverses the queue's removal order, as in ApostropheCorrector.
                correctionCandidate.add (0, suggestion);

                if (logger.isLoggable ())
                {
                    logger.info (getLogTag () + " spellingCorrectionCandidate: " + suggestion);
                }
            }
        }

        return correctionCandidate;
    }
}
