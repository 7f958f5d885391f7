package com.dranetro.resolver;

/**
 * Object used to track the state of the search for a typo fix.
 */
public final class SearchState
{
    /**
     * Part of equality and the hash, so states of different correctors never match; toString also
     * reads the model through it. Must not be null, since equals and hashCode call it.
     */
    private TypoCorrector corrector;

    /** Position in the list of char arrays */
    public int listIndex;

    /** Position in the current char array */
    public int charIndex;

    /** Position in the trie */
    public int inputPosition;

    /**
     * @param corrector the owning corrector
     * @param listIndex position in the list of char arrays
     * @param charIndex position in the current char array
     * @param trieIndex position in the trie
     */
    public SearchState (final TypoCorrector corrector, final int listIndex, final int charIndex, final int trieIndex)
    {
        this.corrector = corrector;
        this.listIndex = listIndex;
        this.charIndex = charIndex;
        // inputPosition stores the trie index given as trieIndex.
        this.inputPosition = trieIndex;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals (final Object obj)
    {
        // equals and hashCode use the same four fields, as HashSet needs for TypoCorrector's path
        // sets. The fields are public, so changing one while the state sits in a set breaks
        // lookup.
        boolean equality = true;

        if (this == obj)
        {
            equality = true;
        }
        else if (obj == null)
        {
            equality = false;
        }
        else if (getClass () != obj.getClass ())
        {
            equality = false;
        }
        else
        {
            final SearchState other = (SearchState) obj;
            if (! corrector.equals (other.corrector))
            {
                equality = false;
            }

            else if (charIndex != other.charIndex)
            {
                equality = false;
            }
            else if (listIndex != other.listIndex)
            {
                equality = false;
            }
            else if (inputPosition != other.inputPosition)
            {
                equality = false;
            }
        }
        return equality;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + corrector.hashCode ();
        result = prime * result + charIndex;
        result = prime * result + listIndex;
        result = prime * result + inputPosition;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString ()
    {
        return "[" + corrector.getDataSource ().getLetters ().buildWord (inputPosition) + "," + listIndex + "," + charIndex + "," + inputPosition + "]";
    }
}
