/*
 * Turns frequency suggestions into integer scores and ranks them. scoreOf maps a suggestion's
 * source table and frequency onto straight lines between anchor points, while rate uses step
 * tables and is not called from rankAll. rankAll scores each suggestion with scoreOf, groups equal
 * suggestions in a HashMap, keeps each group's scores descending, sums them with decaying weights
 * and drains a ScoreOrder priority queue so the largest sums come first.
 */
package com.welrorel.engine.scoring;

import com.client.AppLogger;
import com.app.client.model.Word;
import com.app.client.model.WordSequence;
import com.welrorel.config.ConfigDefaults;
import com.a.c.token.FrequencySuggestion;
import com.a.c.token.IndexedSuggestion;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Default score logic
 */
public final class Scorer {

    /**
     * Maximum hint count plus one, read from ConfigDefaults at construction; it only enters the
     * frequency-one damping in scoreOf.
     */
    private int limit;
    private AppLogger logger;
    private Comparator ordering;
    /**
     * Multipliers for a group's scores, best first: the top score counts fully, the second at a
     * fifth, and so on; scores beyond the sixth add nothing.
     */
    private final double[] weights = new double[]{1, 0.2, 0.1, 0.05, 0.02, 0.01};

    public Scorer(AppLogger logger) {
        int[][] scoreTable = {{2, 3, 5, 7, 18, 24, 34, 40, 46, 52}, {58, 61, 64, 67, 70, 73, 76, 79, 82, 85},
                {82, 86, 90, 95, 99, 99, 99, 99, 99, 100}, {62, 65, 69, 73, 77, 78, 79, 79, 79, 80},
                {72, 76, 80, 85, 89, 89, 89, 89, 89, 90}, {82, 86, 90, 95, 99, 99, 99, 99, 99, 100}};
        this.logger = logger;
        limit = ConfigDefaults.getInstance().getMaxHintCount() + 1;
        this.ordering = new ScoreOrder(this);
    }

    /**
     * Computes slope times frequency plus first.score minus offset; frequency is not shifted by
     * first.threshold, so offset lowers the line instead. For anchors (30,500) and (100,5200) with
     * offset 1947, frequency 30 gives 67.14*30+500-1947, rounded to 567.
     */
    private static int interpolate(Anchor first, Anchor second, int offset, long frequency) {
        return (int) Math.round(((second.score - first.score) / (double) (second.threshold - first.threshold) * (frequency) + (first.score - offset)));
    }

    /**
     * Picks a step table by source table 0, 1 or 2, then by whether the image starts upper case,
     * then by frequency thresholds, and scales the step by 100; other tables give 0. Table 1,
     * lower case, frequency 9 gives 8300. The image must be non-empty or charAt throws.
     */
    public static int rate(FrequencySuggestion freqSuggestion) {

        int weight = 0;
        int freqScore = 0;

        int tableWeight = freqSuggestion.getSourceTable();
        long frequency = freqSuggestion.getFrequency();

        boolean isUpperCase = Character.isUpperCase(freqSuggestion.getImage().charAt(0));

        if (tableWeight == 2) {

            if (isUpperCase) {

                if (frequency >= 4) {
                    freqScore = 166;
                } else if (frequency >= 3) {
                    freqScore = 134;
                } else if (frequency >= 2) {
                    freqScore = 118;
                } else {
                    freqScore = 83;
                }

            } else {
                freqScore = (frequency >= 8) ? 118 : ((frequency >= 7) ? 112 : ((frequency >= 6) ? 106 : ((frequency >= 5) ? 93 : ((frequency >= 4) ? 63 : ((frequency >= 3) ? 44
                        : 35)))));
            }

        } else if (tableWeight == 1) {

            if (isUpperCase) {

                if (frequency >= 4) {
                    freqScore = 152;
                } else if (frequency >= 3) {
                    freqScore = 128;
                } else if (frequency >= 2) {
                    freqScore = 112;
                } else {
                    freqScore = 83;
                }

            } else {
                freqScore = (frequency >= 12) ? 112 : ((frequency >= 11) ? 106 : ((frequency >= 10) ? 93 : ((frequency >= 9) ? 83 : ((frequency >= 8) ? 74 : ((frequency >= 7) ? 64
                        : ((frequency >= 6) ? 54 : ((frequency >= 5) ? 45 : 35)))))));
            }

        } else if (tableWeight == 0) {

            if (isUpperCase) {

                if (frequency >= 5) {
                    freqScore = 34;
                } else if (frequency >= 4) {
                    freqScore = 24;
                } else if (frequency >= 3) {
                    freqScore = 14;
                } else {
                    freqScore = 4;
                }

            } else {
                freqScore = (frequency >= 15) ? 44 : ((frequency >= 10) ? 34 : ((frequency >= 9) ? 25 : 14));
            }

        } else {
            freqScore = 0;
        }

        weight = freqScore * 100;

        return weight;
    }

    /**
     * Casts the word to FrequencySuggestion, so other Word types throw ClassCastException; tables
     * other than 0, 1 and 2 score 0.
     */
    public final int scoreOf(Word word) {

        int result = 0;
        FrequencySuggestion freqSuggestion = (FrequencySuggestion) word;

        int tableIndex = freqSuggestion.getSourceTable();
        long frequency = freqSuggestion.getFrequency();

        if (tableIndex == 0) {
            if (frequency <= 30) {
                result = interpolate(new Anchor(this, 0, 200), new Anchor(this, 30, 500), 0, frequency);
            } else {
                result = interpolate(new Anchor(this, 30, 500), new Anchor(this, 100, 5200), 1947, frequency);
            }
        } else if (tableIndex == 1) {
            result = interpolate(new Anchor(this, 0, 5800), new Anchor(this, 100, 8500), 0, frequency);


        } else if (tableIndex == 2) {
            if (frequency <= 40) {
                result = interpolate(new Anchor(this, 0, 8200), new Anchor(this, 40, 9500), 0, frequency);
            } else {
                // Above 40 the slope is 499/60; frequency 40 gives 332.67+9500-341, rounded to
                // 9492.
                result = interpolate(new Anchor(this, 40, 9500), new Anchor(this, 100, 9999), 341, frequency);
            }
        }

        // Frequency-one suggestions are divided by (20 + limit - table)/10: with limit 6 and table
        // 1, the undamped 5827 is divided by 2.5, giving 2331.
        if (freqSuggestion.getFrequency() == 1) {
            result = (int) Math.round((1.0 * result) / ((20 + (limit - freqSuggestion.getSourceTable())) / 10D));

        }

        return result;
    }

    /**
     * Grouping relies on the suggestions' equals and hashCode; duplicates pool their scores under
     * the first instance stored as key.
     */
    public final List rankAll(List suggestionList, WordSequence wordSequence) {

        int index = 0;

        Map innerMap = new HashMap();

        for (Iterator it = suggestionList.iterator(); it.hasNext(); ) {

            FrequencySuggestion suggestion = (FrequencySuggestion) it.next();

            int seqIx = wordSequence.size();
            int wgt = scoreOf(suggestion);

            List weightList = (List) innerMap.get(suggestion);

            if (weightList != null) {

                // Inserts before the first stored score smaller than the new one, keeping the list
                // descending; equal scores go after existing ones.
                index = 0;

                for (Iterator it2 = weightList.iterator(); it2.hasNext(); ) {

                    int tmpWgt = ((Integer) it2.next()).intValue();

                    if (wgt > tmpWgt) {
                        weightList.add(index, Integer.valueOf(wgt));
                        break;
                    }
                    index++;
                }

                // Reaching the end without inserting leaves index equal to the size, so the score
                // is appended last; after an insert the size has grown and this test fails.
                if (index == weightList.size()) {
                    weightList.add(index, Integer.valueOf(wgt));
                }

            } else {

                List list = new LinkedList();
                list.add(Integer.valueOf(wgt));
                innerMap.put(suggestion, list);
            }
        }

        // ScoreOrder puts larger scoreSum first, so removals come out in descending score whatever
        // the HashMap iteration order; 10 is only the initial capacity.
        PriorityQueue rankedItems = new PriorityQueue(10, ordering);

        for (Word tk : (Set<Word>) innerMap.keySet()) {

            int scoreSum = 0;
            index = 0;

            List weightList = (List) innerMap.get(tk);

            for (Iterator it2 = weightList.iterator(); it2.hasNext() && index < weights.length; ) {

                int wgtInList = ((Integer) it2.next()).intValue();
                // Math.round returns long and the compound assignment narrows it to int. Scores
                // 9000 and 5000 sum to 9000 + 1000 = 10000.
                scoreSum += Math.round(weights[index] * wgtInList);
                index++;
            }

            rankedItems.add(new IndexedSuggestion(tk, scoreSum));
        }

        List result = new LinkedList();

        while (!rankedItems.isEmpty()) {
            result.add(rankedItems.remove());
        }

        return result;
    }

}
