/*
 * Holds one keyboard language layout: its letter and shifted-symbol characters, per-row key
 * counts, row limit points, symbol pages, smileys and shortcut codes. One shared instance lives in
 * sInstance. getInstance builds it lazily, either from getDefault's built-in 26-key layout when
 * IEngineLib.isEngineLock() is true or from IEngineLib.doGetLangPackData() otherwise. The add*,
 * set* and initShortcutkeys methods change that shared object in place. The get* accessors turn
 * bad indexes and runtime exceptions into fallback values ("", ":-)" or null) instead of throwing.
 */
package com.zendezo.slideit.core;

import android.graphics.PointF;
import android.text.TextUtils;

import com.zendezo.slideit.language.SlideItUtil;

import java.util.ArrayList;

public final class LangData
{
    /**
     * Shared by all callers until reset() or setInstance() replaces it; getInstance rebuilds it
     * only while it is null.
     */
    private static LangData sInstance;
    public String langPack;
    public char[] lowerKeyboardLetters; // array of letters when all keyboard is
                                        // lowered (low case)
    public char[] upperKeyboardLetters; // array of letters when all keyboard is
                                        // uppers (capitalise all)
    public char[] keyUpSymbols; // array of symbols when all keyboard is upped
    // Letters shortcut
    public int[] shortcutLetters;
    // Letters

    public int numberOfLetterKeys;
    /**
     * Per-row letter counts; in the default layout they are 10, 9 and 7, which add up to
     * numberOfLetterKeys (26).
     */
    public int[] numberOfLetterKeysPerLines;
    // symbols
    public int[] numberOfSymbolsPerLines; // number of symbol per each line
    public int numberOfSymbolsPages; // number of pages
    /**
     * Number of entries getSymbols returns for a page; characters past the end of a page string
     * come back as "".
     */
    public int numberOfSymbolsPerPage;

    /** The row limits. */
    private ArrayList mRowLimits = new ArrayList(3);

    /**
     * Each added smiley is non-empty, because addSmiley ignores null or empty strings.
     */
    private ArrayList mSmileys = new ArrayList(27);

    /** The symbols pages. */
    private ArrayList mSymbolsPerPage = new ArrayList(4);

    /**
     * Set to true only when initShortcutkeys runs its whole loop; an absent or empty
     * shortcutLetters array leaves it false.
     */
    public boolean isInitShortcutkeys=false;

    /**
     * Instantiates a new lang data.
     */
    private LangData()
    {
        isInitShortcutkeys=false;
    }

    /**
     * Gets the default.
     * 
     * @return the default
     */
    private static LangData getDefault()
    {
        // Builds a fresh layout without asking the engine; getInstance uses it when the engine
        // reports a lock.
        LangData instance = new LangData();
        instance.langPack = "eng";

        instance.numberOfLetterKeysPerLines = new int[3];
        instance.numberOfSymbolsPerLines = new int[3];

        instance.mRowLimits = new ArrayList(3);
        instance.mSmileys = new ArrayList(27);
        instance.mSymbolsPerPage = new ArrayList(4);

        // Each of the two 26-character letter strings below has one char per letter key, so
        // getLetter(25, ...) is the last valid lookup.
        instance.numberOfLetterKeys = 26;
        instance.numberOfLetterKeysPerLines[0] = 10;
        instance.numberOfLetterKeysPerLines[1] = 9;
        instance.numberOfLetterKeysPerLines[2] = 7;
        
        instance.numberOfSymbolsPerLines[0] = 10;
        instance.numberOfSymbolsPerLines[1] = 9;
        instance.numberOfSymbolsPerLines[2] = 7;

        instance.lowerKeyboardLetters = "qwertyuiopasdfghjklzxcvbnm".toCharArray(); //$NON-NLS-1$
        instance.upperKeyboardLetters = "QWERTYUIOPASDFGHJKLZXCVBNM".toCharArray(); //$NON-NLS-1$

        // Same characters as symbol page 0 below.
        instance.keyUpSymbols = "1234567890\"!@#$&?()'+-*/=%".toCharArray(); //$NON-NLS-1$

        // One PointF per row, stored in row order, three rows to match the three per-line counts.
        instance.mRowLimits.add(new PointF(0.008333334f, 0.9916667f));
        instance.mRowLimits.add(new PointF(0.054166667f, 0.9458333f));
        instance.mRowLimits.add(new PointF(0.14166667f, 0.85833335f));

        instance.numberOfSymbolsPages = 2;
        instance.numberOfSymbolsPerPage = 26;

        // Each page string is 26 chars long, matching numberOfSymbolsPerPage, so getSymbols(0) and
        // getSymbols(1) return no empty entries.
        instance.mSymbolsPerPage.add("1234567890\"!@#$&?()'+-*/=%"); //$NON-NLS-1$
        instance.mSymbolsPerPage.add("1234567890`[]{}<>\u00ab\u00bb\u2018\u2019|:;\u201e_"); //$NON-NLS-1$ 

        return instance;
    }

    /**
     * Gets the single instance of LangData.
     * 
     * @return single instance of LangData
     */
    public static LangData getInstance()
    {
        if (sInstance == null)
        {
            // A locked engine gets the built-in layout; otherwise the engine's own language pack
            // data is used and is cached as returned.
            if (IEngineLib.isEngineLock())
                sInstance = LangData.getDefault();
            else
            {
                sInstance = IEngineLib.doGetLangPackData();
            }
        }
        return sInstance;
    }

    /**
     * Gets the new instance.
     * 
     * @return the new instance
     */
    public static LangData getNewInstance()
    {
        // Drops the cached instance first, so the layout is rebuilt or fetched again rather than
        // reused.
        reset();
        return getInstance();
    }

    /**
     * Reset.
     */
    public static void reset()
    {
        sInstance = null;
    }

    /**
     * Replaces the shared instance outright; later getInstance calls return ld without checking
     * the engine.
     */
    public static void setInstance(LangData ld)
    {
        sInstance = ld;
    }

    /**
     * Adds the row limit.
     * 
     * @param row the row
     * @param x the x
     * @param y the y
     */
    public void addRowLimit(int row, float x, float y)
    {
        PointF p = new PointF(x, y);

        // An index inside the list inserts and shifts later rows up. With 3 rows, row 1 puts p at
        // index 1 and moves the old row 1 to index 2, giving 4 rows. Any other value, including
        // negative ones or 3, appends.
        if (row >= 0 && row < mRowLimits.size())
        {
            this.mRowLimits.add(row, p);
        }
        else
        {
            this.mRowLimits.add(p);
        }
    }

    /**
     * Adds the smiley.
     * 
     * @param index the index
     * @param smiley the smiley
     */
    public void addSmiley(int index, String smiley)
    {
        // TextUtils.isEmpty is true for both null and "", so neither is stored. Placement follows
        // the same insert-or-append rule as addRowLimit.
        if (!TextUtils.isEmpty(smiley))
        {
            if ((index >= 0) && (index < this.mSmileys.size()))
            {
                this.mSmileys.add(index, smiley);
            }
            else
            {
                this.mSmileys.add(smiley);
            }
        }
    }

    /**
     * Adds the symbols page.
     * 
     * @param index the index
     * @param symbols the symbols
     */
    public void addSymbolsPage(int index, String symbols)
    {
        // Empty or null pages are skipped, so page indexes count only the non-empty strings added.
        if (!TextUtils.isEmpty(symbols))
        {
            if ((index >= 0) && (index < this.mSymbolsPerPage.size()))
            {
                this.mSymbolsPerPage.add(index, symbols);
            }
            else
            {
                this.mSymbolsPerPage.add(symbols);
            }
        }
    }

    public String getLetter(int column, boolean isUpperCase)
    {
        String str = ""; //$NON-NLS-1$
        // An out-of-range column or a null letter array is caught and gives "". For example,
        // column 26 in the default 26-letter arrays returns "".
        try
        {
            str = isUpperCase ? String.valueOf(this.upperKeyboardLetters[column]) : String
                    .valueOf(this.lowerKeyboardLetters[column]);
        }
        catch (Exception ex)
        {}
        return str;
    }

    public ArrayList getLetters(boolean isUpperCase)
    {
        // The list always has numberOfLetterKeys entries; slots the letter arrays cannot fill hold
        // "".
        int num = this.numberOfLetterKeys;
        ArrayList letters = new ArrayList(num);
        for (int letter = 0; letter < num; letter++)
            letters.add(getLetter(letter, isUpperCase));

        return letters;
    }

    /**
     * Gets the row limit.
     * 
     * @return the row limit
     */
    public ArrayList getRowLimit()
    {
        // Returns the live list, so changes made by a caller alter this instance's row limits.
        return this.mRowLimits;
    }

    public ShortcutAction getShortcutAction(int column)
    {

        // Returns null for a missing array or an out-of-range column; otherwise the code is mapped
        // through ShortcutAction.fromCode.
        if(shortcutLetters != null &&  column >=0 && column < shortcutLetters.length)
        return ShortcutAction.fromCode(shortcutLetters[column]);
        else
        return null;

    }

    public String getSmiley(int smileyID)
    {
        try
        {
            // An invalid index, or a failed cast in the catch below, falls back to the ":-)"
            // smiley.
            if (this.mSmileys == null || smileyID < 0 || smileyID >= this.mSmileys.size())
                return ":-)"; //$NON-NLS-1$
            return (String) this.mSmileys.get(smileyID);
        }
        catch (Exception ex)
        {
            return ":-)"; //$NON-NLS-1$
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList getSmiley()
    {
        return mSmileys;
    }

    /**
     * Gets the symbol.
     * 
     * @param page the page
     * @param symbolID the symbol id
     * @return the symbol
     */
    public String getSymbol(int page, int symbolID)
    {
        try
        {
            // An invalid page gives "". A symbolID past the page string's end makes charAt throw,
            // and that is caught below to give "" as well.
            if (this.mSymbolsPerPage == null || page < 0 || page >= this.mSymbolsPerPage.size())
                return "";

            String str = (String) this.mSymbolsPerPage.get(page);
            str = String.valueOf(str.charAt(symbolID));
            return str;
        }
        catch (Exception ex)
        {
            return ""; //$NON-NLS-1$
        }
    }

    public ArrayList getSymbols(int page)
    {
        // Asks for numberOfSymbolsPerPage characters whatever the page's real length. A shorter
        // page gives "" for the missing tail, and a longer page is cut off.
        int num = this.numberOfSymbolsPerPage;
        ArrayList symbols = new ArrayList(num);
        for (int symbol = 0; symbol < num; symbol++)
            symbols.add(getSymbol(page, symbol));

        return symbols;
    }

    /**
     * Same lookup as getLetter, but on keyUpSymbols; any failure yields "".
     */
    public String getUpSymbol(int column)
    {
        String str = ""; //$NON-NLS-1$
        try
        {
            str = String.valueOf(this.keyUpSymbols[column]);
        }
        catch (Exception ex)
        {}
        return str;
    }

    public ArrayList getUpSymbols()
    {
        // Sized by numberOfLetterKeys, so keyUpSymbols is read one entry per letter key.
        int num = this.numberOfLetterKeys;
        ArrayList upSymbols = new ArrayList(num);
        for (int symbol = 0; symbol < num; symbol++)
            upSymbols.add(getUpSymbol(symbol));
        return upSymbols;
    }

    public void initShortcutkeys(Preferences2 prefs)
    {
        try
        {
            // Without shortcut codes the method returns early and the flag stays as it was.
            if(shortcutLetters == null || shortcutLetters.length <= 0)
                return;
    
            int size = shortcutLetters.length;
            boolean isDial = prefs.componentDial;
            boolean isSms = prefs.componentSms;
    
            for (int i = 0; i < size ; i++)
            {
                ShortcutAction action = getShortcutAction(i);
                if (action == null)
                    continue;
                // Disabled dial or SMS shortcuts are overwritten in the shared array with
                // NON_ACTION's code. A later call with those components enabled cannot restore
                // them on this instance; only a reloaded instance brings them back.
                if((!isDial) && (action == ShortcutAction.OPEN_PHONE_DIAL))
                    shortcutLetters[i] = ShortcutAction.NON_ACTION.code;
                if((!isSms) && (action == ShortcutAction.OPEN_SMS))
                    shortcutLetters[i] = ShortcutAction.NON_ACTION.code;
            }
            // Not reached if prefs is null or anything in the loop throws; the catch swallows the
            // error and leaves the flag unchanged.
            isInitShortcutkeys=true;

        }
        catch(Exception e){
            
        }

    }

    /**
     * Sets the up symbols.
     * 
     * @param byArray the new up symbols
     */
    public void setKeyUpSymbols(byte[] byArray)
    {
        int numComp = byArray.length;
        char[] upSym = new char[numComp];
        this.keyUpSymbols = upSym;
        byte[] bs = new byte[1];
        for (int index = 0; index < numComp; index++)
        {
            bs[0] = byArray[index];
            // Each byte is converted alone and only the first char of the result is kept, so the
            // output length always equals the input byte count.
            String op = EngineHelper.ansiToUTF(bs);
            upSym[index] = op.charAt(0);
        }
    }

    /**
     * Sets the lower keyboard letters.
     * 
     * @param byArray the new lower keyboard letters
     */
    public void setLowerKeyboardLetters(byte[] byArray)
    {
        // Same per-byte conversion as setKeyUpSymbols. A null argument throws before the field
        // changes.
        int numComponents = byArray.length;
        char[] lower = new char[numComponents];
        this.lowerKeyboardLetters = lower;
        byte[] bs = new byte[1];
        for (int index = 0; index < numComponents; index++)
        {
            bs[0] = byArray[index];
            String op = EngineHelper.ansiToUTF(bs);
            lower[index] = op.charAt(0);
        }
    }

    /**
     * Sets the upper keyboard letters.
     * 
     * @param byArray the new upper keyboard letters
     */
    public void setUpperKeyboardLetters(byte[] byArray)
    {
        // Same per-byte conversion as setLowerKeyboardLetters, filling the upper-case letter
        // array.
        int numComponents = byArray.length;
        char[] upper = new char[numComponents];
        this.upperKeyboardLetters = upper;
        byte[] bs = new byte[1];
        for (int index = 0; index < numComponents; index++)
        {
            bs[0] = byArray[index];
            String op = EngineHelper.ansiToUTF(bs);
            upper[index] = op.charAt(0);
        }
    }

    /**
     * To string.
     * 
     * @return the string
     */
    @Override
    public String toString()
    {
        // Builds a multi-line debug dump of every field. The null checks guard fields that the
        // engine-built instance or setInstance may leave unset.
        StringBuilder builder = new StringBuilder();
        builder.append("LangData: \n") //$NON-NLS-1$
                .append("langPack=").append(this.langPack).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        builder.append("LangData: \n").append("lowerKeyboardLetters=") //$NON-NLS-1$ //$NON-NLS-2$
                .append(this.lowerKeyboardLetters).append("\n"); //$NON-NLS-1$

        builder.append("upperKeyboardLetters=").append(this.upperKeyboardLetters).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        builder.append("upSymbols=").append(this.keyUpSymbols).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        builder.append("symbolsArray="); //$NON-NLS-1$

        if (this.mSymbolsPerPage != null)
        {
            for (int index = 0; index < this.mSymbolsPerPage.size(); index++)
                builder.append("page " + index).append(": ").append((String) this.mSymbolsPerPage.get(index)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        int num = this.numberOfLetterKeys;
        builder.append("numberOfLetterKeys= ").append(num);
        if (this.numberOfLetterKeysPerLines != null)
        {
            builder.append("\n").append(" numberOfLetterKeysPerLines= \n"); //$NON-NLS-1$
            SlideItUtil.appendIntArray(builder, this.numberOfLetterKeysPerLines);
        }

        if (this.shortcutLetters != null)
        {
            builder.append("\n").append(" shortcutLetters= \n"); //$NON-NLS-1$
            SlideItUtil.appendIntArray(builder, this.shortcutLetters);
        }

        if (this.mRowLimits != null)
        {
            builder.append("\n mRowLimits= \n"); //$NON-NLS-1$

            for (int index = 0; index < this.mRowLimits.size(); index++)
            {
                PointF p = (PointF) this.mRowLimits.get(index);
                builder.append("Row " + " index " + index + ": x= " + p.x + " y= " + p.y + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            builder.append("\n"); //$NON-NLS-1$
        }

        builder.append(" symbolsLines="); //$NON-NLS-1$
        if (this.numberOfSymbolsPerLines != null)
        {
            builder.append(this.numberOfSymbolsPerLines.length).append("  :"); //$NON-NLS-1$
            SlideItUtil.appendIntArray(builder, this.numberOfSymbolsPerLines);
        }

        builder.append(" numberOfSymbolsPages=").append(this.numberOfSymbolsPages).append(" numberOfSymbolsPerPage=") //$NON-NLS-1$ //$NON-NLS-2$
                .append(this.numberOfSymbolsPerPage);
        if (this.mSymbolsPerPage != null)
        {
            builder.append(" mSymbolsPerPage="); //$NON-NLS-1$
            for (int index = 0; index < this.mSymbolsPerPage.size(); index++)
            {
                builder.append(" index ").append(index).append(" : ").append((String) this.mSymbolsPerPage.get(index)).append(" \n "); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        if (this.mSmileys != null)
        {
            builder.append(" mSmileys="); //$NON-NLS-1$

            for (int index = 0; index < this.mSmileys.size(); index++)
            {
                builder.append(" index ").append(index).append(" : ").append((String) this.mSmileys.get(index)).append(" \n "); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        return builder.toString();
    }
}
