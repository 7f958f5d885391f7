/*
 * Scores how well a typed sequence fits a list of per-position candidate letter arrays, as an
 * integer of at most 100. matchScore only checks each letter against the first candidate of its
 * position. adjustedScore realigns a sequence whose length differs from the option count, by
 * dropping one letter or inserting a '.', and scores the best alignment with alignedScore, which
 * rewards a letter by how early it appears among the first six candidates.
 */
package com.welrorel.engine.scoring;

import com.a.c.token.EditType;

import java.util.List;

public final class TextMatch {

    /**
     * Penalty steps by the position of a letter among a key's candidate letters
     */
    private static int[] rankWeights = new int[]{0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Compares each letter with the first candidate of its option and averages the scores
     */
    public static int matchScore(String sequence, List<char[]> options, int rankRange) {

        int score = 0;

        // Null or empty input scores 0; each option array needs at least one element, since
        // element 0 is read.
        if (sequence == null || sequence.length() == 0 || options == null) {
            return score;
        }

        // On a length mismatch the unmatched excess counts once as 86 however long it is, and the
        // sum is divided by the longer length: 'abcd' against two matching options gives
        // (86+200)/4 = 71.
        if (sequence.length() > options.size()) {

            int totalScore = 86;

            for (int i = 0; i < options.size(); i++) {
                char text = sequence.charAt(i);
                char option = (options.get(i))[0];

                if (text == option) {
                    totalScore += 100;
                } else {
                    totalScore += 86;

                }
            }

            // Integer division truncates before Math.round sees the value.
            score = Math.round(totalScore / sequence.length());

        } else if (sequence.length() < options.size()) {

            int totalScore = 86;

            for (int i = 0; i < sequence.length(); i++) {
                char text = sequence.charAt(i);
                char option = (options.get(i))[0];

                if (text == option) {
                    totalScore += 100;
                } else {
                    totalScore += 86;

                }
            }

            score = Math.round(totalScore / options.size());

        } else {

            int totalScore = 0;

            for (int i = 0; i < sequence.length(); i++) {
                char text = sequence.charAt(i);
                char option = (options.get(i))[0];

                if (text == option) {
                    totalScore += 100;
                } else {
                    totalScore += 86;
                }
            }

            score = Math.round(totalScore / sequence.length());
        }

        return score;
    }

    /**
     * Adjusted score calculator
     * Drops one letter from a longer sequence or inserts a placeholder into a shorter one
     */
    public static int adjustedScore(String sequence, List<char[]> options, int rankRange, EditType previousEdit) {

        int score = 0;

        if (sequence == null || sequence.length() == 0 || options == null) {
            return score;
        }

        if (sequence.length() > options.size()) {

            int bestScore = 0;

            // Index 0 is never dropped, and only letters up to position options.size() are tried.
            for (int i = 1; i < sequence.length() && i < options.size() + 1; i++) {

                String updatedStr = sequence.substring(0, i) + sequence.substring(i + 1, sequence.length());

                int fixedScore = alignedScore(updatedStr, options, 6);
                bestScore = Math.max(bestScore, fixedScore);
            }
            score = bestScore;

            // Dropping a letter costs 20 points unless the previous edit was an apostrophe, so the
            // result can fall below 0.
            if (previousEdit != EditType.APOSTROPHE) {
                score = score - 20;
            }
        } else if (sequence.length() < options.size()) {

            score = insertedDotScore(sequence, options, 6);
        } else {

            score = alignedScore(sequence, options, 6);
        }

        return score;
    }


    /**
     * Tries '.' after each letter, never before the first, keeping the best aligned score; the '.'
     * position only scores if that position's candidates contain '.'.
     */
    private static int insertedDotScore(String sequence, List<char[]> options, int rankRange) {

        int result = 0;

        for (int i = 1; i <= sequence.length(); i++) {
            String updatedSequence = sequence.substring(0, i) + "." + sequence.substring(i, sequence.length());
            result = Math.max(result, alignedScore(updatedSequence, options, rankRange));
        }

        return result;
    }

    /**
     * Scores each letter by its position among the first rankRange candidates of its option
     */
    private static int alignedScore(String sequence, List<char[]> options, int rankRange) {

        int result = 0;

        // Positions beyond the option count add nothing yet still count in the divisor, since the
        // sum is divided by the sequence length.
        for (int i = 0; i < sequence.length() && i < options.size(); i++) {

            String options2 = new String(options.get(i));
            String optionsRange  = options2.length() >= rankRange ? options2.substring(0, rankRange) : options2;
            char entered  = sequence.charAt(i);
            int itemIndex  = optionsRange.indexOf(entered);

            if (itemIndex != -1) {
                // Rank 0 scores 100, ranks 1 and 2 score 80, then 60, 40, 20; with rankRange 6 the
                // index never exceeds 5, and a letter outside the range adds 0.
                result += Math.max(0, 100 - (rankWeights[itemIndex]) * 20);
            }
        }

        // Average out the final score
        result = Math.round(result / sequence.length());
        return result;
    }
}
