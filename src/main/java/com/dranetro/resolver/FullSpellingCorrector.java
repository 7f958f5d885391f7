package com.dranetro.resolver;

import com.a.c.token.EditType;
import com.a.c.token.ErrorSuggestion;
import com.welrorel.model.TrieModel;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * FullSpellingCorrector is a variant of SpellingCorrector that tries one correction per word:
 * deleting a hint, inserting a letter or an apostrophe, replacing a letter, or swapping two neighbouring hints.
 * Corrections are only tried while the word still starts with the first hint.
 * 
 */
public final class FullSpellingCorrector extends AbstractResolver
{
    /** The language model being used. */
    private TrieModel model;

    /**
     * Tries inserting each letter or an apostrophe at the current trie position.
     *
     * @param keyCombination   key combination as a list of char arrays
     * @param hintPosition     next position being considered
     * @param trieIndex   current index into the trie
     * @param candidates  store of found candidates
     */
    private void insertCharacters (final List keyCombination, final int hintPosition, final int trieIndex, final PriorityQueue candidates)
    {
        // Only lower-case letters and the apostrophe are tried. The hint position is kept, so the
        // inserted character takes a trie step but consumes no hint.
        for (final char c : "abcdefghijklmnopqrstuvwxyz'".toCharArray ())
        {
            final int nextIndex = getDataSource ().getLetters ().step (trieIndex, c);

            if (nextIndex != -1)
            {
                // Change is present, so try the next prefix.
                searchSpellings (keyCombination, hintPosition, nextIndex, candidates, EditType.INSERT);
            }
        }
    }

    /**
     * Find valid word combinations using a depth first search and
     * put the results in a priority queue.
     *
     * @param hintList     hints as a list of char arrays
     * @param hintPosition next position being considered
     * @param trieIndex    current index into the trie
     * @param candidates   store of found candidates
     * @param currentType  type of correction
     */
    private void searchSpellings (final List hintList, final int hintPosition, final int trieIndex, final PriorityQueue candidates, final EditType currentType)
    {
        final String prefix = model.getLetters ().buildWord (trieIndex);

        // We need to check if we are at the end of the input string
        if (hintPosition == hintList.size ())
        {
            // Check if we have a correct word
            if (model.getLetters ().isValid (trieIndex) && (currentType != EditType.NONE))
            {
                // Only corrected paths are added; the type must differ from NONE.
                addCandidate (hintList, trieIndex, currentType, candidates);
            }

            // Check if the word still starts with the first hint, then an insert may follow
            final boolean firstChar = matchesFirstChar (prefix, hintList);

            // An insert is also allowed after the last hint, so with hints for "cat" a word such
            // as "cats" can be reached.
            if (firstChar && (currentType == EditType.NONE))
            {
                // Try adding a character after the current position
                insertCharacters (hintList, hintPosition, trieIndex, candidates);
            }
        }
        else if (hintPosition <= hintList.size ())
        {
            // We are still in a word, let's get the next letter
            final char[] hintKey = (char[]) hintList.get (hintPosition);
            // Runs at most once, for index 0. An empty hint ends this branch.
            for (int charPosition = 0; (charPosition < hintKey.length) && (charPosition <= 0); charPosition++)
            {
                // Continue with same type
                final char hintChar = hintKey[0];
                final int nextTrieIndex = model.getLetters().step(trieIndex, hintChar);

                if (nextTrieIndex != -1)
                {
                    // Try the next prefix
                    searchSpellings (hintList, hintPosition + 1, nextTrieIndex, candidates, currentType);
                }

                // Check if the word still starts with the first hint
                final boolean firstChar = matchesFirstChar (prefix, hintList);

                // Only if there is no change yet we try to find errors
                if ((currentType == EditType.NONE) && firstChar)
                {
                    // Ignore a character and check sequence
                    if (hintPosition > 0)
                    {
                        // The hint is skipped while the trie stays put. Hint 0 is never deleted,
                        // so the first hint always starts the word.
                        searchSpellings (hintList, hintPosition + 1, trieIndex, candidates, EditType.DELETE);
                    }

                    // Try adding a character after the current position
                    insertCharacters (hintList, hintPosition, trieIndex, candidates);

                    // Try replacing a character in the key combination
                    for (final char k : "abcdefghijklmnopqrstuvwxyz'".toCharArray ())
                    {
                        // Replacement consumes the hint and steps the trie to any letter or
                        // apostrophe other than the hint's own character.
                        final int nextIndex = model.getLetters ().step (trieIndex, k);

                        if ((k != hintChar) && (nextIndex != -1))
                        {
                            // Change is present, so try the next prefix.
                            searchSpellings (hintList, hintPosition + 1, nextIndex, candidates, EditType.ALTER);
                        }
                    }

                    // Check if keys should be swapped
                    if (hintPosition < (hintList.size () - 1))
                    {
                        // Swap the two neighboring keys
                        final int nextHintPosition = hintPosition + 1;
                        // A new list is built so the swap does not reorder hintList, which the
                        // other branches still read. Each hint array is copied too.
                        final List modifiedhintList = new LinkedList ();

                        for (int i = 0; i < hintList.size (); i++)
                        {
                            final char[] copyKey = new char [((char[]) hintList.get (i)).length];
                            System.arraycopy (hintList.get (i), 0, copyKey, 0, ((char[]) hintList.get (i)).length);
                            modifiedhintList.add (copyKey);
                        }

                        // Swap the two characters
                        final char[] tmp = (char[]) modifiedhintList.get (hintPosition);
                        modifiedhintList.set (hintPosition, modifiedhintList.get (nextHintPosition));
                        modifiedhintList.set (nextHintPosition, tmp);

                        // The position stays the same, so the swapped hint is read next under
                        // SWAP. Example: hints t,h,e at position 1 become t,e,h. Since the type is
                        // no longer NONE, no further edit follows.
                        searchSpellings (modifiedhintList, hintPosition, trieIndex, candidates, EditType.SWAP);
                    }
                }
            }
        }
    }

    /**
     * Check that the first character of the prefix matches the first hint.
     * 
     * @param prefix the prefix string
     * @param hintList hint list
     * 
     * @return true if the first character of the prefix and hints are the same, false otherwise
     */
    private static boolean matchesFirstChar (final String prefix, final List hintList)
    {
        // The first hint must hold at least one character whenever the prefix is non-empty.
        return (prefix != null) &&
               (prefix.length () > 0) &&
               (prefix.charAt (0) == ((char[]) hintList.get (0))[0]);
    }

    /* (non-Javadoc)
     * @see com.dranetro.resolver.AbstractResolver#resolve(java.util.List, boolean)
     */
    @Override
    protected final List resolve (final List hintList, final boolean strict)
    {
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

            // searchSpellings reads this field, so it must be set before the search starts.
            model = getDataSource ();
            searchSpellings (hintList, 0, 0, candidates, EditType.NONE);

            if (logger.isLoggable ())
            {
                final long time = System.currentTimeMillis () - start;
                logger.info (getLogTag () + " " + candidates.size () + " combinations found in " + time + " milliseconds");
            }

            // Return the best matching spelling correction
            while (! candidates.isEmpty ())
            {
                final ErrorSuggestion suggestion = (ErrorSuggestion) candidates.remove ();
                // Prepending reverses the queue's removal order.
                correctionCandidate.add (0, suggestion);

                if (logger.isLoggable ())
                {
                    logger.info (getLogTag () + " spellingCorrectionCandidate: " + suggestion);
                }
            }
        }

        return correctionCandidate;
    }

    /**
     * Passes no logger and non-strict mode to the base class; the name is not set here.
     */
    protected FullSpellingCorrector ()
    {
        super (null, false);
    }
}
