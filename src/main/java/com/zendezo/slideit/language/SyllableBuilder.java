/*
 * Accumulates jamo into one Hangul syllable for KoreanTextCodec.composeText. accept is called once
 * per char with the following char as lookahead. It returns false when the char cannot extend the
 * syllable; the caller then reads toString and starts a new builder. stage counts accepted chars,
 * while part records which slot was filled last. Together they allow the steps in order: initial,
 * vowel, optional compound vowel, final, and a second consonant forming a double final.
 */
package com.zendezo.slideit.language;

public class SyllableBuilder
{
    final KoreanTextCodec converter;

    /**
     * Slots of the syllable so far. 0 marks a slot not yet filled, and a 0 finalChar composes as
     * "no final".
     */
    char initial;

    char medial;

    char finalChar;

    // Used to move through different "switch cases".
    int stage;

    /**
     * Becomes FINAL once a double final is stored, after which accept refuses every char.
     */
    SyllablePart part;

    public SyllableBuilder(KoreanTextCodec codec)
    {
        converter = codec;
        initial = 0;
        medial = 0;
        finalChar = 0;
        stage = 0;
        part = SyllablePart.EMPTY;
    }

    /**
     * Stage 2 takes either a vowel that combines with the first or a consonant that is a legal
     * final. Stages 3 and 4 build on whatever part says was filled last. A consonant becomes a
     * final only when cNext is not a vowel. So in consonant, vowel, consonant, vowel, the second
     * consonant is refused and starts the next syllable.
     */
    public boolean accept(char c, char cNext)
    {
        boolean accepted = false;

        // A completed syllable or a non-jamo character is never accepted.
        if (part == SyllablePart.FINAL || !converter.isCompatJamo(c))
            return false;

        switch (stage)
        {
        case 0:
            if (converter.isInitial(c))
            {
                initial = c;
                stage++;
                part = SyllablePart.FIRST;
                accepted = true;
            }
            break;
        case 1:
            if (converter.isVowel(c))
            {
                medial = c;
                part = SyllablePart.MIDDLE;
                stage++;
                accepted = true;
            }
            break;
        case 2:
            if (converter.isVowel(c))
            {
                char combinedVowel = converter.combineVowels(medial, c);
                if (combinedVowel != 0)
                {
                    part = SyllablePart.MIDDLE;
                    medial = combinedVowel;
                    stage++;
                    accepted = true;
                }
            }
            else if (converter.isInitial(c))
            {
                char fin = converter.combineFinal(c, (char) 0);
                if (fin != 0 && !converter.isVowel(cNext))
                {
                    part = SyllablePart.LAST; // If we get another consonant, we
                    // will go to "final" state
                    finalChar = fin;
                    stage++;
                    accepted = true;
                }
            }

            break;
        case 3:
            // At stage 3, MIDDLE means a compound vowel was just formed, so a single final may
            // follow. LAST means a single final was taken at stage 2 and may grow into a double
            // final.
            switch (part)
            {
            case MIDDLE:
            {
                if (converter.isInitial(c))
                {
                    char fin = converter.combineFinal(c, (char) 0);
                    if (fin != 0 && !converter.isVowel(cNext))
                    {
                        part = SyllablePart.LAST; // If we get another consonant,
                        // we will go to "final"
                        // state
                        finalChar = fin;
                        stage++;
                        accepted = true;
                    }
                }
                break;
            }
            case LAST:
            {
                if (converter.isInitial(c))
                {
                    char finChar = converter.combineFinal(finalChar, c);
                    if (finChar != 0 && !converter.isVowel(cNext))
                    {
                        part = SyllablePart.FINAL;
                        finalChar = finChar;
                        stage++;
                        accepted = true;
                    }
                }
                break;
            }
            default:
                break;
            }
            break;
        case 4:
            // Reached with LAST only after a compound vowel plus a single final, so only the
            // double-final step remains.
            if (part == SyllablePart.LAST)
            {
                if (converter.isInitial(c))
                {
                    char finChar = converter.combineFinal(finalChar, c);
                    if (finChar != 0 && !converter.isVowel(cNext))
                    {
                        part = SyllablePart.FINAL;
                        finalChar = finChar;
                        stage++;
                        accepted = true;
                    }
                }
            }
            break;
        default:
            break;
        }
        return accepted;
    }

    /**
     * A lone initial comes back as the jamo itself. Once a vowel is present, the three slots
     * compose into one precomposed char. EMPTY gives "".
     */
    @Override
    public String toString()
    {
        String syllable = "";
        switch (part)
        {
        case FIRST:
        {
            syllable = "" + initial;
            break;
        }
        case MIDDLE:
        case LAST:
        case FINAL:
        {
            syllable = "" + converter.composeSyllable(initial, medial, finalChar);
            break;
        }
        case EMPTY:
        default:
        {
            syllable = "";
            break;
        }
        }
        return syllable;
    }
}
