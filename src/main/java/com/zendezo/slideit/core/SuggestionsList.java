package com.zendezo.slideit.core;

import java.util.ArrayList;

/**
 * The Class SuggestionsList.
 */
public class SuggestionsList
{

    /**
     * Hard cap on stored suggestions. addWord() silently ignores words beyond the tenth.
     */
    public static final int MAX_SOLUTION = 10; //$NON-NLS-1$
    public static final String BREAK_TEXT = "..."; //$NON-NLS-1$
    
    private static final String PARTIAL_TEXT = ".."; //$NON-NLS-1$
    private static final String DISABLED_TEXT = "..."; //$NON-NLS-1$
        
    private int mSelectedSolution;
    private ArrayList mWords;

    public SuggestionsList()
    {
      mWords = new ArrayList(MAX_SOLUTION);
    }

  
    /**
     * Adds the word.
     * 
     * @param word the word
     * @param type the type
     */
    public void addWord(byte[] word, int type)
    {
        try
        {

            // Words are dropped both when the list is full and when conversion or SuggestionEntry
            // construction throws.
            if (mWords.size() < MAX_SOLUTION)
            {
                String text = EngineHelper.ansiToUTF(word);

                SuggestionEntry entry = new SuggestionEntry(this, text, SuggestionStyle.fromCode(type));
                this.mWords.add(entry);

            }
        }
        catch (Exception ex)
        {
            
        }
    }
    
    

    /**
     * A list of suggestion entries in insertion order, holding at most MAX_SOLUTION entries.
     */
    public int getNumberSolution()
    {
        return this.mWords != null ? this.mWords.size() : 0;
    }

    /** Return current position on the mWords list */
    public int getSelectedSolution()
    {
        return this.mSelectedSolution;
    }

    /**
     * Gets the solution.
     * 
     * @param index the index
     * @return the solution
     */
    public SuggestionEntry getSolution(int index)
    {
        // An out-of-range index is caught and yields null.
        SuggestionEntry entry = null;
        try
        {
            entry = (SuggestionEntry) this.mWords.get(index);
        }
        catch (Exception ex)
        {
        }
        return entry;
    }

    /**
     * Gets the solution style.
     * 
     * @param index the index
     * @return the solution style
     */
    public SuggestionStyle getSolutionStyle(int index)
    {
        try
        {
            // The selected index is checked before the list, so it returns SELECTED_STYLE even
            // when no entry exists at that index. For other indexes, it overrides the entry's own
            // type.
            if (index == this.mSelectedSolution)
                return SuggestionStyle.SELECTED_STYLE;

            SuggestionEntry entry = (SuggestionEntry) this.mWords.get(index);
            if (entry != null)
            {
                return entry.type;
            }
        }
        catch (Exception ex)
        {
        }
        return null;
    }


    public String getSolutionWord(int index, boolean isCaps,
            boolean isDisable, boolean isShowWholeWord)
    {
        try
        {
            // An invalid index yields null rather than an exception.
            SuggestionEntry entry = (SuggestionEntry) this.mWords.get(index);

            if (entry != null)
            {
                return entry.getDisplayText(isCaps, isDisable, isShowWholeWord);
            }

        }
        catch (Exception ex)
        {

        }

        return null;
    }

    /**
     * Checks if is empty.
     * 
     * @return true, if is empty
     */
    public boolean isEmpty()
    {
        return this.mWords != null ? this.mWords.isEmpty() : true;
    }

    /**
     * Removes the all.
     */
    public void removeAll()
    {
        if (this.mWords != null)
            this.mWords.clear();
    }

    /**
     * Removes the at.
     * 
     * @param index the index
     */
    public void removeAt(int index)
    {
        // An out-of-range index throws IndexOutOfBoundsException here, unlike the getters, which
        // return null.
        if (this.mWords != null)
            this.mWords.remove(index);
    }

    /** {@inheritDoc} */
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SuggestionsList words: "). //$NON-NLS-1$
        append("\n"); //$NON-NLS-1$

        if (this.mWords != null&& this.mWords.size() > 0)
        {
            for (int i = 0, size = this.mWords.size(); i < size; i++)
            {
                builder.append(((SuggestionEntry) this.mWords.get(i)).toString());
                builder.append("\n"); //$NON-NLS-1$
            }
        }
        return builder.toString();
    }
}
