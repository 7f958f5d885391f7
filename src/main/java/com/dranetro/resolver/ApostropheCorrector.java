package com.dranetro.resolver;

import com.client.AppLogger;
import com.app.client.model.Word;
import com.a.c.language.LanguageManager;
import com.a.c.token.EditType;
import com.a.c.token.ErrorSuggestion;
import com.a.c.token.IndexedSuggestion;
import com.welrorel.model.TrieModel;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 
 * ApostropheCorrector tries to figure out a correct apostrophe for a hint.
 *
 */
public class ApostropheCorrector extends AbstractResolver
{
    public ApostropheCorrector (final AppLogger logger, final boolean strict)
    {
        super (logger, strict);
        name = "APOSTROPHE";
    }

    /**
     * Find valid apostrophe combinations and put in a priority queue.
     *
     * @param hints       hints as a list of char arrays
     * @param hintPos     the position of hints
     * @param trieIndex   the current index into the trie
     * @param candidates  store of found candidates
     * @param currentType current correction error type
     * @param languageModel     the current language model
     */
    private void searchApostrophes (final List hints, final int hintPos, final int trieIndex,
            final PriorityQueue candidates, final EditType currentType, final TrieModel languageModel)
    {
        // Only the first-hint check below reads the prefix. A word is added only after an
        // apostrophe was inserted, because the end check needs a type other than NONE. The
        // candidate is always tagged APOSTROPHE.
        final String prefix = languageModel.getLetters ().buildWord (trieIndex);

        // Check if we are at the end of the input string
        if (hintPos == hints.size ())
        {
            // Check if the current string in the tree is a complete word
            if (languageModel.getLetters ().isValid (trieIndex) && (currentType != EditType.NONE))
            {
                // Add possible candidate
                addCandidate (hints, trieIndex, EditType.APOSTROPHE, candidates);
            }
        }
        else if (hintPos <= hints.size ())
        {
            // We are still in a word, let's get the next letter
            final char[] hintKey = (char[]) hints.get (hintPos);
            // Up to three characters of each hint are followed, the same limit containsChar uses.
            // Further characters are ignored.
            for (int i = 0; (i < hintKey.length) && (i < 3); i++)
            {
                final char hintChar = hintKey[i];
                int nextTrieIndex = languageModel.getLetters ().step (trieIndex, hintChar);

                // -1 means the trie has no child for this character, so this branch stops.
                if (nextTrieIndex != -1)
                {
                    searchApostrophes (hints, hintPos + 1, nextTrieIndex, candidates, currentType, languageModel);
                }

                // Check if the word starts with the first hint and we are within the last three hints
                final boolean firstChar = (prefix != null) && (prefix.length () > 0) && (prefix.charAt (0) == ((char[]) hints.get (0))[0])
                        && (hintPos >= (hints.size () - 3));

                // If no correction was made yet, try also inserting an apostrophe
                if ((currentType == EditType.NONE) && firstChar)
                {
                    // Try adding an apostrophe at the current position
                    nextTrieIndex = languageModel.getLetters ().step (trieIndex, '\'');

                    if (nextTrieIndex != -1)
                    {
                        // The hint position is kept, so the apostrophe takes a trie step but
                        // consumes no hint. Switching to INSERT blocks further insertions, so a
                        // word gets at most one apostrophe. With 5 hints it can only go before
                        // hint 2, 3 or 4, counting from 0.
                        searchApostrophes (hints, hintPos, nextTrieIndex, candidates, EditType.INSERT, languageModel);
                    }
                }
            }
        }
    }

    /**
     * Check if the hint list ends with a string suffix. 
     * Note this assumes that suffix does not end with "'".
     * 
     * @param hints the hints
     * @param suffix the suffix
     * @return true if the array ends with suffix. 
     */
    private boolean matchesSuffix (final List hints, final String suffix)
    {
        // Example: suffix "ve" with 4 hints needs 'v' among the first three characters of hint 2,
        // 'e' in hint 3, and no apostrophe in hint 1. The size must exceed the suffix length so
        // that hint 1 exists.
        boolean match = false;

        // The hints must be larger than suffix
        if (hints.size () > suffix.length ())
        {
            match = true;

            for (int i = 0; i < suffix.length (); i++)
            {
                if (! containsChar ((char[]) hints.get (hints.size () - suffix.length () + i), suffix.charAt (i)))
                {
                    match = false;
                    break;
                }
            }
            // Make sure there is no apostrophe before that
            if (containsChar ((char[]) hints.get (hints.size () - suffix.length () - 1), '\''))
            {
                // A hint before the suffix that may already stand for an apostrophe rejects the
                // match, so no second apostrophe is sought.
                match = false;
            }
        }

        return match;
    }

    /**
     * Check if the given array of chars contains a character.
     * 
     * @param chars list of allowed characters
     * @param searchFor character to look for
     * @return true if searchFor is on the chars list. 
     */
    private static boolean containsChar (final char[] chars, final char searchFor)
    {
        boolean match = false;

        // Only the first three characters count, matching the three characters searchApostrophes
        // follows.
        for (int i = 0; (i < 3) && (i < chars.length); i++)
        {
            if (chars[i] == searchFor)
            {
                match = true;
                break;
            }
        }

        return match;
    }

    /* (non-Javadoc)
     * @see com.dranetro.resolver.Corrector#getCorrections(java.util.List, java.util.List)
     */
    @Override
    public List getCorrections (final List tokens, final List lm)
    {
        // Capitalise the pronoun "I" in contractions
        final List newTokens = new LinkedList ();

        if (LanguageManager.getInstance().getLanguage().equals("en"))
        {
            for (final Iterator itr = tokens.iterator (); itr.hasNext ();)
            {
                final IndexedSuggestion t = (IndexedSuggestion) itr.next ();

                // Only these exact lower-case forms are replaced; other tokens pass through
                // unchanged.
                if (t.getText().equals("i'm"))
                {
                    // The original index is kept so the capitalised word takes the same place.
                    newTokens.add(new IndexedSuggestion (new Word("I'm"), t.getIndex()));
                }
                else if (t.getText().equals ("i'd"))
                {
                    newTokens.add (new IndexedSuggestion (new Word ("I'd"), t.getIndex ()));
                }
                else if (t.getText().equals ("i've"))
                {
                    newTokens.add (new IndexedSuggestion (new Word ("I've"), t.getIndex ()));
                }
                else if (t.getText().equals ("i'll"))
                {
                    newTokens.add (new IndexedSuggestion (new Word ("I'll"), t.getIndex ()));
                }
                else
                {
                    newTokens.add (t);
                }
            }
        }
        else
        {
            newTokens.addAll (tokens);
        }
        return super.getCorrections (newTokens, lm);
    }

    /* (non-Javadoc)
     * @see com.dranetro.resolver.AbstractResolver#resolve(java.util.List, boolean)
     */
    @Override
    protected final List resolve (final List hints, final boolean strict)
    {
        final List correctionCandidate = new LinkedList ();

        // Check if there is a chance of having an apostrophe

        if (hints.size () >= 2)
        {
            // These are the endings that follow an apostrophe in English contractions and
            // possessives. A hint list that ends in none of them gets no search at all.
            if (matchesSuffix (hints, "s") ||
                    matchesSuffix (hints, "d") ||
                    matchesSuffix (hints, "m") ||
                    matchesSuffix (hints, "t") ||
                    matchesSuffix (hints, "re") ||
                    matchesSuffix (hints, "ve") ||
                    matchesSuffix (hints, "ll"))
            {
                final TrieModel languageModel = getDataSource ();

                // Without a model the result is an empty list rather than an error.
                if (languageModel == null)
                {
                    logger.info (getLogTag () + " languageModel is null");
                }
                else
                {
                    // Bounded to 3, like the other resolvers in this package.
                    final PriorityQueue candidates = new BoundedPriorityQueue (3, true, comparator);
                    final long start = System.currentTimeMillis ();

                    if (logger.isLoggable ())
                    {
                        logger.info (getLogTag () + " findValidCombinations");
                    }

                    // Find new word combinations
                    searchApostrophes (hints, 0, 0, candidates, EditType.NONE, languageModel);

                    if (logger.isLoggable ())
                    {
                        final long time = System.currentTimeMillis () - start;
                        logger.info (getLogTag () + " " + candidates.size () + " combinations found in " + time + " milliseconds");
                    }

                    // Return the best matching apostrophe candidates
                    while (! candidates.isEmpty ())
                    {
                        final ErrorSuggestion suggestion = (ErrorSuggestion) candidates.remove ();
                        // Inserting at the head reverses the order in which the queue yields
                        // suggestions, as in the other resolvers.
                        correctionCandidate.add (0, suggestion);

                        if (logger.isLoggable ())
                        {
                            logger.info (getLogTag () + " apostropheCorrectionCandidate: " + suggestion);
                        }
                    }
                }
            }
        }
        return correctionCandidate;
    }
}
