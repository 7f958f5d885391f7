package com.dranetro.resolver;

import java.util.List;

/**
 * A corrector that proposes corrections for sequences of key hints.
 */
public interface Corrector
{
    public int nextIndex (final int first, final int second);

    /**
     * The resolvers in this package set their name in the constructor, such as "SPELLING" or
     * "TYPO".
     */
    public String getName ();

    public List getCandidates (final String word);

    /**
     * @param tokens the possible tokens
     * @param lm the language models to use
     * @return a list of corrections
     */
    public List getCorrections (final List tokens, final List lm);

    /**
     * @param hints the key hints as a list of char arrays
     * @param strict strict mode flag
     * @return a list of possible corrections
     */
    public List generateCandidates (final List hints, final boolean strict);
}
