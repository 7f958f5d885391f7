/*
 * Converts between Hangul text and a single-byte form read and written through the windows-1252
 * charset, where each compatibility jamo takes one byte. decode shifts high bytes into the jamo
 * range and passes the result to composeText, which groups the jamo into precomposed syllables,
 * using one SyllableBuilder per syllable. toBytes goes the other way: decomposeText splits each
 * syllable into its jamo, and these are shifted back down before encoding. Both directions share
 * the four jamo tables, and the order within each table must match the syllable arithmetic in
 * composeSyllable and decomposeText.
 */
package com.zendezo.slideit.language;

import java.io.UnsupportedEncodingException;
import java.nio.charset.CharsetEncoder;

public class KoreanTextCodec
{
    /**
     * Single shared instance, created on first call to getInstance.
     */
    private static KoreanTextCodec instance = null;
    
    /**
     * Added to high-byte chars in decode and subtracted in toBytes. For example, byte 0xA1 decodes
     * as 0xA1 + 12432 = 0x3131, the first entry of initialConsonants. The whole jamo range
     * 0x3130..0x318F maps back onto bytes 0xA0..0xFF.
     */
    final int hangulByteOffset = 12432;

    /**
     * Produced by decode for markerByte; toBytes maps this same char back to markerByte.
     */
    final int replacementChar = 0xffe6;
    
    final int extraOffset = 18202 - 16480;

    /**
     * The one byte below 0xA0 that decode turns into replacementChar instead of keeping its
     * windows-1252 char.
     */
    final int markerByte = 0x9f & 0xff;
    
    /**
     * The position of a char in this string is the initial index that composeSyllable multiplies
     * by 588 and that decomposeText recovers.
     */
    private final String initialConsonants = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145" + "\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e";

    /**
     * Vowels accepted on their own; isVowel checks only this set, so compound vowels arise only
     * through combineVowels.
     */
    private final String simpleVowels = "\u314f\u3150\u3151\u3152\u3153\u3154\u3155\u3156\u3157\u315b\u315c" + "\u3160\u3161\u3163";

    /**
     * Full vowel order, whose index is the medial term of the syllable formula. It holds 21
     * entries, which is where the factor 21 comes from.
     */
    private final String allVowels = "\u314f\u3150\u3151\u3152\u3153\u3154\u3155\u3156\u3157\u3158\u3159" + "\u315a\u315b\u315c\u315d\u315e\u315f\u3160\u3161\u3162\u3163";

    /**
     * Index 0 is the NUL char, meaning no final, so a builder whose finalChar is still 0 composes
     * with final index 0. Some initials, such as index 4 of initialConsonants, are absent here, so
     * they can never close a syllable.
     */
    private final String finalConsonants = "\000\u3131\u3132\u3133\u3134\u3135\u3136\u3137\u3139\u313a" + "\u313b\u313c\u313d\u313e\u313f\u3140\u3141\u3142\u3144\u3145" + "\u3146\u3147\u3148\u314a\u314b\u314c\u314d\u314e";

    private KoreanTextCodec()
    {
    }

    /**
     * Returns the compound vowel formed by v1 followed by v2, or 0 when the pair does not combine.
     * splitVowel performs the reverse split.
     */
    final char combineVowels(char v1, char v2)
    {
        char vowel = 0;
        switch (v1)
        {
        case '\u3157':
        {
            switch (v2)
            {
            case '\u314f':
                vowel = '\u3158';
                break;
            case '\u3150':
                vowel = '\u3159';
                break;
            case '\u3163':
                vowel = '\u315a';
                break;
            default:
                break;
            }
            break;
        }
        case '\u315c':
        {
            switch (v2)
            {
            case '\u3153':
                vowel = '\u315d';
                break;
            case '\u3154':
                vowel = '\u315e';
                break;
            case '\u3163':
                vowel = '\u315f';
                break;
            default:
                break;
            }
            break;
        }
        case '\u3161':
        {
            if (v2 == '\u3163')
                vowel = '\u3162';
            break;
        }
        default:
        {
            break;
        }
        }
        return vowel;
    }

    /**
     * SyllableBuilder only stores chars that passed isInitial, isVowel/combineVowels or
     * combineFinal, so each indexOf finds its table entry. Example: initial 18, vowel 0, final 4
     * gives 44032 + 18 * 588 + 4 = 54620.
     */
    final char composeSyllable(char initial, char vowel, char fin)
    {
        int i = initialConsonants.indexOf(initial);
        int v = allVowels.indexOf(vowel);
        int f = finalConsonants.indexOf(fin);

        // Hangul syllable block: base + (initial * 21 + vowel) * 28 + final
        return (char) (44032 + i * 21 * 28 + v * 28 + f);
    }

    /**
     * With f2 == 0 this only checks that f1 alone is a legal final, returning f1 or 0. Otherwise
     * it returns the double final for f1 followed by f2, or 0 when the pair has none. splitFinal
     * reverses this.
     */
    final char combineFinal(char f1, char f2)
    {
        char fin = 0;
        if (f2 == 0)
            fin = validFinal(f1);
        else
        {
            switch (f1)
            {
            case '\u3131':
            {
                if (f2 == '\u3145')
                    fin = '\u3133';
                break;
            }
            case '\u3134':
            {
                if (f2 == '\u3148')
                    fin = '\u3135';
                else if (f2 == '\u314e')
                    fin = '\u3136';
                break;
            }
            case '\u3139':
            {
                switch (f2)
                {
                case '\u3131':
                    fin = '\u313a';
                    break;
                case '\u3141':
                    fin = '\u313b';
                    break;
                case '\u3142':
                    fin = '\u313c';
                    break;
                case '\u3145':
                    fin = '\u313d';
                    break;
                case '\u314c':
                    fin = '\u313e';
                    break;
                case '\u314d':
                    fin = '\u313f';
                    break;
                case '\u314e':
                    fin = '\u3140';
                    break;
                }
                break;
            }
            case '\u3142':
            {
                if (f2 == '\u3145')
                    fin = '\u3144';
                break;
            }
            }
        }
        return fin;
    }

    /**
     * Inverse of composeText. Each precomposed syllable becomes its initial, one or two vowel jamo
     * and zero to two final jamo; all other chars pass through unchanged.
     */
    private String decomposeText(String text)
    {
        String res = "";
        int len = text.length();
        for (int x = 0; x < len; x++)
        {
            char c = text.charAt(x);
            if (!isHangul(text.charAt(x)))
            {
                res += (char) text.charAt(x);
                continue;
            }
            // The offset from 0xAC00 splits into three indices, with 588 = 21 * 28 syllables per
            // initial. For example, offset 10588 gives l = 18, v = 0 and f = 4.
            int index = c - 44032;
            int l = index / 588;
            int v = index % 588 / 28;
            int f = index % 588 % 28;

            res += initialConsonants.charAt(l);
            String str = splitVowel(allVowels.charAt(v));
            if (str.length() > 0 && str.charAt(0) != 0)
                res += str.charAt(0);
            if (str.length() > 1 && str.charAt(1) != 0)
                res += str.charAt(1);

            // Final index 0 means the syllable has no final, so nothing is appended.
            if (f > 0)
            {
                str = splitFinal(finalConsonants.charAt(f));
                if (str.length() > 0 && str.charAt(0) != 0)
                    res += str.charAt(0);
                if (str.length() > 1 && str.charAt(1) != 0)
                    res += str.charAt(1);
            }
        }
        return res;
    }

    final boolean isInitial(char c)
    {
        return (initialConsonants.indexOf(c) > -1);
    }

    final boolean isVowel(char c)
    {
        return (simpleVowels.indexOf(c) > -1);
    }

    /**
     * Returns the two simple vowels of a compound vowel, or the vowel itself as a one-char string.
     */
    private String splitVowel(char vowel)
    {
        switch (vowel)
        {
        case '\u3158':
            return "\u3157\u314f";
        case '\u3159':
            return "\u3157\u3150";
        case '\u315a':
            return "\u3157\u3163";

        case '\u315d':
            return "\u315c\u3153";
        case '\u315e':
            return "\u315c\u3154";
        case '\u315f':
            return "\u315c\u3163";

        case '\u3162':
            return "\u3161\u3163";

        }
        return "" + vowel;
    }

    /**
     * Splits a double final into its two consonants. Any other char comes back alone if it is a
     * legal final, otherwise as NUL, which decomposeText skips.
     */
    private String splitFinal(char fin)
    {
        switch (fin)
        {
        case '\u3133':
            return "\u3131\u3145";
        case '\u3135':
            return "\u3134\u3148";
        case '\u3136':
            return "\u3134\u314e";
        case '\u313a':
            return "\u3139\u3131";
        case '\u313b':
            return "\u3139\u3141";
        case '\u313c':
            return "\u3139\u3142";
        case '\u313d':
            return "\u3139\u3145";
        case '\u313e':
            return "\u3139\u314c";
        case '\u313f':
            return "\u3139\u314d";
        case '\u3140':
            return "\u3139\u314e";
        case '\u3144':
            return "\u3142\u3145";
        }
        return ("" + validFinal(fin));
    }

    private char validFinal(char fin)
    {
        return finalConsonants.indexOf(fin) >= 0 ? fin : 0;
    }

    /**
     * Greedy grouping: each char is offered to the current builder together with the next char as
     * lookahead. When the builder refuses, its syllable is flushed and a fresh builder gets the
     * same char. A char that even a fresh builder refuses, such as a lone vowel or a non-jamo
     * char, is copied unchanged.
     */
    String composeText(String text)
    {
        String res = "";
        SyllableBuilder builder = new SyllableBuilder(this);
        int len = text.length();
        for (int x = 0; x < len; x++)
        {
            char c1 = text.charAt(x);
            char c2 = 0;
            if (x < text.length() - 1)
                c2 = text.charAt(x + 1);
            if (!builder.accept(c1, c2))
            {
                res += builder.toString();
                builder = new SyllableBuilder(this);

                if (!builder.accept(c1, c2))
                    res += c1;
            }
        }
        // Flushes the last syllable, which may be only an initial, or empty when the text ended
        // with copied chars.
        res += builder.toString();
        return res;
    }

    public static KoreanTextCodec getInstance()
    {
        if (instance == null)
            instance = new KoreanTextCodec();
        return instance;
    }

    /**
     * Returns "" for null or empty input and whenever any exception occurs during conversion.
     */
    public String decode(byte[] raw)
    {
        try
        {
            if (raw != null && raw.length > 0)
            {
                // windows-1252 is a single-byte charset, so s has one char per byte and
                // s.charAt(x) lines up with raw[x].
                String s = new String(raw, "windows-1252");
                int len = raw.length;
                char[] out = new char[len];
                for (int x = 0; x < len; x++)
                {
                    if ((raw[x] & 0xff) >= 0xa0)
                        out[x] = (char) (s.charAt(x) + hangulByteOffset);
                    else if ((raw[x] & 0xff) == markerByte)
                        out[x] = replacementChar;
                    else
                        out[x] = s.charAt(x);
                }
                return composeText(new String(out));
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Range of the precomposed Hangul syllable block that decomposeText indexes from 0xAC00.
     */
    final boolean isHangul(char c)
    {
        return (c >= '\uac00' && c <= '\ud7af');
    }

    /**
     * Range that toBytes shifts down by hangulByteOffset and that SyllableBuilder requires of
     * every char it accepts.
     */
    final boolean isCompatJamo(char c)
    {
        return (c >= '\u3130' && c <= '\u318f');
    }

    /**
     * Returns the windows-1252 bytes of the text after syllables are split and jamo are shifted
     * into 0xA0..0xFF. When encoder is non-null and cannot encode the result, each char it rejects
     * becomes '|'. Returns null only if the charset is unsupported.
     */
    public byte[] toBytes(String text, CharsetEncoder encoder)
    {
        byte[] out = null;
        try
        {
            // Splitting must come first, because only separate jamo have a one-byte form.
            text = decomposeText(text);

            int len = text.length();
            char[] tmp = new char[text.length()];
            for (int x = 0; x < len; x++)
            {
                if (isCompatJamo(text.charAt(x)))
                    tmp[x] = (char) (text.charAt(x) - hangulByteOffset);
                else if (text.charAt(x) == '\uffe6')
                    tmp[x] = new String(new byte[] { (byte) markerByte }, "windows-1252").charAt(0);
                else
                    tmp[x] = text.charAt(x);
            }

            String test = new String(tmp);
            try
            {
                // The per-char pass runs only when the whole string fails. An exception thrown by
                // the encoder leaves test as it was.
                if (encoder != null && !encoder.canEncode(test))
                {
                    len = tmp.length;
                    for (int x = 0; x < len; x++)
                    {
                        // Here is where we need to substitute
                        // unrecognized characters.
                        if (!encoder.canEncode(tmp[x]))
                            tmp[x] = '|';
                    }
                    test = new String(tmp);
                }
            }
            catch (Exception e)
            {
            }

            out = test.getBytes("windows-1252");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return out;
    }
}
