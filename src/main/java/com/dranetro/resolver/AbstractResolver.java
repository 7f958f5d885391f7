/*
 * Splits typed text into tokens, asks a subclass for suggestions, and ranks candidate words by a
 * single fitness number built from two inputs: how close a word is to the typed text (proximity)
 * and a weight-based confidence. The shared scoring step is nextIndex, a banded lookup table with
 * interpolation. Both getCorrections and addCandidate call it: getCorrections keeps the one best
 * IndexedSuggestion from a list, and addCandidate reads words and weights from a trie model and
 * queues ErrorSuggestions. The strict-mode flag, fixed at construction, decides which language
 * model supplies words, whether weak candidates are filtered out in addCandidate, and which mode
 * code appears in log tags. generateCandidates passes multi-token queries to the abstract resolve,
 * and getCandidates turns semicolon-separated text into the character-array tokens.
 */
package com.dranetro.resolver;

import com.client.AppLogger;
import com.app.client.model.Word;
import com.welrorel.engine.scoring.TextMatch;
import com.a.c.token.ErrorSuggestion;
import com.a.c.token.EditType;
import com.a.c.token.IndexedSuggestion;
import com.a.c.language.LanguageManager;
import com.a.c.language.user.UserLanguageManager;
import com.welrorel.model.TrieModel;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Parent class for all resolvers
 */
public abstract class AbstractResolver implements Corrector {

    /**
     * Built once in the constructor from a reference to this resolver and final afterwards, so
     * every use shares the same instance.
     */
    protected final Comparator comparator;
    /**
     * Used by getCorrections, which checks isLoggable before building each message, so the string
     * concatenation happens only when logging is enabled.
     */
    protected AppLogger logger;
    /**
     * Read by getName and embedded between the prefix and the mode code in getLogTag.
     */
    protected String name;
    /**
     * Fixed at construction and read on every addCandidate call. True selects the main language
     * model and makes addCandidate drop candidates whose fitness is below 500. False selects the
     * user model and keeps every candidate.
     */
    private boolean strictMode;
    /**
     * Derived from strictMode only, as "LM" or "ULM", so log lines from the two modes can be told
     * apart by getLogTag.
     */
    private String modeCode;

    /**
     * Creates a resolver; strict mode reads from the main language model, otherwise the user language model is used
     */
    public AbstractResolver(AppLogger logger, boolean strictMode) {

        // Receives this resolver before the remaining fields below are assigned.
        this.comparator = new CandidateComparator(this);
        this.logger = logger;
        this.strictMode = strictMode;
        // Computed once here rather than in getLogTag, which then only concatenates it.
        this.modeCode = strictMode ? "LM" : "ULM";
    }

    /**
     * Whether the character may be part of a token
     */
    private static boolean isResolvableChar(Character c) {
        // Character.isLetter and isDigit accept Unicode letters and digits, not only ASCII.
        // Besides those, only apostrophe, hyphen, underscore and at sign pass. Whitespace and ';'
        // fail, which is why getCandidates must test for ';' before calling this for any character
        // except the last.
        return Character.isLetter(c) || Character.isDigit(c) || c == '\'' || c == '-' || c == '_' || c == '@';
    }

    /**
     * Heuristic to calculate the fitness score of a candidate word, given the proximity score and the confidence index
     *
     * @param proximity  how close is the candidate to the supplied word
     * @param confidence how confident are we that this is the matching word
     * @return how fit this candidate is for predicting the word
     */
    @Override
    public int nextIndex(int proximity, int confidence) {

        // The six locals describe one cell of a two-level table. The outer if-chain picks a
        // proximity band from the top down, and the inner chain picks a confidence tier inside it.
        // Every branch assigns all six locals, so the interpolation below always has definite
        // values. Higher bands give higher fitness for the same confidence. For example,
        // confidence 12000 at the top edge of the 95 band reaches 11800, while the top edge of the
        // 0 band reaches 1400.
        int upperProximityScore;
        int lowerProximityScore;
        int upperConfidenceIndex;
        int lowerConfidenceIndex;
        int upperFitnessScore;
        int lowerFitnessScore;

        // The thresholds are tested in descending order, so the first one the proximity meets
        // picks the band. The band's upper bound is the next threshold up, or 100 here. A
        // proximity above 100 still lands in this band, and because (upper - proximity) is then
        // negative, the proximity penalty becomes a bonus.
        if (proximity >= 95) {

            // Tiers are 1000 wide from 11000 down to 1000, then [700,1000) and [0,700). This top
            // tier has no cap, so confidence above 12000 extrapolates past upperFitnessScore.
            // Example: proximity 100, confidence 15000 gives (4000/1000)*600 + 11200 = 13600,
            // which the clamp below cuts to 12000. Traced example inside this band: proximity 97,
            // confidence 10500 uses the 10000 tier and gives 0.5*600 + 10600 - 600*(3/5) = 10540.
            if (confidence >= 11000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 11800;
                lowerFitnessScore = 11200;

            } else if (confidence >= 10000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 11200;
                lowerFitnessScore = 10600;

            } else if (confidence >= 9000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 10600;
                lowerFitnessScore = 10000;

            } else if (confidence >= 8000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 10000;
                lowerFitnessScore = 9400;

            } else if (confidence >= 7000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 9400;
                lowerFitnessScore = 8600;

            } else if (confidence >= 6000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 8600;
                lowerFitnessScore = 7800;

            } else if (confidence >= 5000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 7800;
                lowerFitnessScore = 7000;

            } else if (confidence >= 4000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 7000;
                lowerFitnessScore = 6200;

            } else if (confidence >= 3000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 6200;
                lowerFitnessScore = 5400;

            } else if (confidence >= 2000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 5400;
                lowerFitnessScore = 4400;

            } else if (confidence >= 1000) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 1000;
                upperFitnessScore = 4400;
                lowerFitnessScore = 3300;

            } else if (confidence >= 700) {

                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 1000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 3300;
                lowerFitnessScore = 1000;

            } else {

                // Confidence below 700 lands here, including negative values, because the lower
                // bound is 0. Example: proximity 95, confidence 0 gives 0 + 0 - 1000*(5/5) =
                // -1000, which the floor raises to 100.
                upperProximityScore = 100;
                lowerProximityScore = 95;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 1000;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 90) {

            // Same tier layout as the 95 band, with fitness spans of about 700 to 800. Example:
            // proximity 92, confidence 7500 uses the 7000 tier (7500 to 8300) and gives 0.5*800 +
            // 7500 - 800*(3/5) = 7420.
            if (confidence >= 11000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 11100;
                lowerFitnessScore = 10400;

            } else if (confidence >= 10000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 10400;
                lowerFitnessScore = 9700;

            } else if (confidence >= 9000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 9700;
                lowerFitnessScore = 9000;

            } else if (confidence >= 8000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 9000;
                lowerFitnessScore = 8300;

            } else if (confidence >= 7000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 8300;
                lowerFitnessScore = 7500;

            } else if (confidence >= 6000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 7500;
                lowerFitnessScore = 6700;

            } else if (confidence >= 5000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 6700;
                lowerFitnessScore = 5900;

            } else if (confidence >= 4000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 5900;
                lowerFitnessScore = 5100;

            } else if (confidence >= 3000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 5100;
                lowerFitnessScore = 4300;

            } else if (confidence >= 2000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 4300;
                lowerFitnessScore = 3200;

            } else if (confidence >= 1000) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 1000;
                upperFitnessScore = 3200;
                lowerFitnessScore = 2100;

            } else if (confidence >= 700) {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 1000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 2100;
                lowerFitnessScore = 800;

            } else {

                upperProximityScore = 95;
                lowerProximityScore = 90;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 800;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 85) {

            // Example: proximity 87, confidence 3500 uses the 3000 tier (3300 to 4100) and gives
            // 0.5*800 + 3300 - 800*(3/5) = 3220. The tier spans differ from band to band, so
            // neighbouring tiers are not evenly spaced.
            if (confidence >= 11000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 10100;
                lowerFitnessScore = 9400;

            } else if (confidence >= 10000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 9400;
                lowerFitnessScore = 8700;

            } else if (confidence >= 9000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 8700;
                lowerFitnessScore = 8000;

            } else if (confidence >= 8000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 8000;
                lowerFitnessScore = 7300;

            } else if (confidence >= 7000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 7300;
                lowerFitnessScore = 6400;

            } else if (confidence >= 6000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 6400;
                lowerFitnessScore = 5500;

            } else if (confidence >= 5000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 5500;
                lowerFitnessScore = 4700;

            } else if (confidence >= 4000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 4700;
                lowerFitnessScore = 4100;

            } else if (confidence >= 3000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 4100;
                lowerFitnessScore = 3300;

            } else if (confidence >= 2000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 3300;
                lowerFitnessScore = 2500;

            } else if (confidence >= 1000) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 1000;
                upperFitnessScore = 2500;
                lowerFitnessScore = 1200;

            } else if (confidence >= 700) {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 1000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 1200;
                lowerFitnessScore = 500;

            } else {

                upperProximityScore = 90;
                lowerProximityScore = 85;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 500;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 80) {

            // At the exact lower edge of a band, the whole fitness span is subtracted. Example:
            // proximity 80, confidence 12000 gives 1*700 + 8400 - 700*(5/5) = 8400, the lower
            // fitness of the top tier.
            if (confidence >= 11000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 9100;
                lowerFitnessScore = 8400;

            } else if (confidence >= 10000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 8400;
                lowerFitnessScore = 7700;

            } else if (confidence >= 9000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 7700;
                lowerFitnessScore = 7000;

            } else if (confidence >= 8000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 7000;
                lowerFitnessScore = 6300;

            } else if (confidence >= 7000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 6300;
                lowerFitnessScore = 5400;

            } else if (confidence >= 6000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 5400;
                lowerFitnessScore = 4500;

            } else if (confidence >= 5000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 4500;
                lowerFitnessScore = 3600;

            } else if (confidence >= 4000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 3600;
                lowerFitnessScore = 2700;

            } else if (confidence >= 3000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 2700;
                lowerFitnessScore = 2000;

            } else if (confidence >= 2000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 2000;
                lowerFitnessScore = 1100;

            } else if (confidence >= 1000) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 1000;
                upperFitnessScore = 1100;
                lowerFitnessScore = 500;

            } else if (confidence >= 700) {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 1000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 500;
                lowerFitnessScore = 300;

            } else {

                upperProximityScore = 85;
                lowerProximityScore = 80;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 300;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 75) {

            // Example from a low tier: proximity 78, confidence 800 uses the 700 tier (200 to 600)
            // and gives (100/300)*400 + 200 - 400*(2/5) ≈ 173.33, which Math.round turns into 173.
            if (confidence >= 11000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 8300;
                lowerFitnessScore = 7700;

            } else if (confidence >= 10000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 7700;
                lowerFitnessScore = 7100;

            } else if (confidence >= 9000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 7100;
                lowerFitnessScore = 6500;

            } else if (confidence >= 8000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 6500;
                lowerFitnessScore = 5900;

            } else if (confidence >= 7000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 5900;
                lowerFitnessScore = 5100;

            } else if (confidence >= 6000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 5100;
                lowerFitnessScore = 4300;

            } else if (confidence >= 5000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 4300;
                lowerFitnessScore = 3500;

            } else if (confidence >= 4000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 3500;
                lowerFitnessScore = 2700;

            } else if (confidence >= 3000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 2700;
                lowerFitnessScore = 1900;

            } else if (confidence >= 2000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 1900;
                lowerFitnessScore = 1100;

            } else if (confidence >= 1000) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 1000;
                upperFitnessScore = 1100;
                lowerFitnessScore = 600;

            } else if (confidence >= 700) {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 1000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 600;
                lowerFitnessScore = 200;

            } else {

                upperProximityScore = 80;
                lowerProximityScore = 75;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 200;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 70) {

            // Example: proximity 72, confidence 2500 uses the 2000 tier (600 to 1000) and gives
            // 0.5*400 + 600 - 400*(3/5) = 560.
            if (confidence >= 11000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 8100;
                lowerFitnessScore = 7400;

            } else if (confidence >= 10000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 7400;
                lowerFitnessScore = 6700;

            } else if (confidence >= 9000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 6700;
                lowerFitnessScore = 6000;

            } else if (confidence >= 8000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 6000;
                lowerFitnessScore = 5300;

            } else if (confidence >= 7000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 5300;
                lowerFitnessScore = 4500;

            } else if (confidence >= 6000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 4500;
                lowerFitnessScore = 3600;

            } else if (confidence >= 5000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 3600;
                lowerFitnessScore = 2800;

            } else if (confidence >= 4000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 2800;
                lowerFitnessScore = 1900;

            } else if (confidence >= 3000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 1900;
                lowerFitnessScore = 1000;

            } else if (confidence >= 2000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 1000;
                lowerFitnessScore = 600;

            } else if (confidence >= 1000) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 1000;
                upperFitnessScore = 600;
                lowerFitnessScore = 300;

            } else if (confidence >= 700) {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 1000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 300;
                lowerFitnessScore = 200;

            } else {

                upperProximityScore = 75;
                lowerProximityScore = 70;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 200;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 65) {

            // From this band down, the ladder changes shape. This band and the 60 band have no
            // separate 1000 tier, so confidence from 700 up to 2000 shares one tier. Example:
            // proximity 67, confidence 1350 gives (650/1300)*100 + 100 - 100*(3/5) = 90, which the
            // floor raises to 100.
            if (confidence >= 11000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 7300;
                lowerFitnessScore = 6600;

            } else if (confidence >= 10000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 6600;
                lowerFitnessScore = 5900;

            } else if (confidence >= 9000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 5900;
                lowerFitnessScore = 5200;

            } else if (confidence >= 8000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 5200;
                lowerFitnessScore = 4500;

            } else if (confidence >= 7000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 4500;
                lowerFitnessScore = 3700;

            } else if (confidence >= 6000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 3700;
                lowerFitnessScore = 2900;

            } else if (confidence >= 5000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 2900;
                lowerFitnessScore = 2100;

            } else if (confidence >= 4000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 2100;
                lowerFitnessScore = 1300;

            } else if (confidence >= 3000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 1300;
                lowerFitnessScore = 800;

            } else if (confidence >= 2000) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 800;
                lowerFitnessScore = 200;

            } else if (confidence >= 700) {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 200;
                lowerFitnessScore = 100;

            } else {

                upperProximityScore = 70;
                lowerProximityScore = 65;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 100;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 60) {

            // Example: proximity 63, confidence 9500 uses the 9000 tier (4300 to 5000) and gives
            // 0.5*700 + 4300 - 700*(2/5) = 4370.
            if (confidence >= 11000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 6300;
                lowerFitnessScore = 5700;

            } else if (confidence >= 10000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 5700;
                lowerFitnessScore = 5000;

            } else if (confidence >= 9000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 5000;
                lowerFitnessScore = 4300;

            } else if (confidence >= 8000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 4300;
                lowerFitnessScore = 3600;

            } else if (confidence >= 7000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 3600;
                lowerFitnessScore = 2800;

            } else if (confidence >= 6000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 2800;
                lowerFitnessScore = 2000;

            } else if (confidence >= 5000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 2000;
                lowerFitnessScore = 1300;

            } else if (confidence >= 4000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 1300;
                lowerFitnessScore = 600;

            } else if (confidence >= 3000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 600;
                lowerFitnessScore = 300;

            } else if (confidence >= 2000) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 2000;
                upperFitnessScore = 300;
                lowerFitnessScore = 200;

            } else if (confidence >= 700) {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 2000;
                lowerConfidenceIndex = 700;
                upperFitnessScore = 200;
                lowerFitnessScore = 100;

            } else {

                upperProximityScore = 65;
                lowerProximityScore = 60;

                upperConfidenceIndex = 700;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 100;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 50) {

            // This band is 10 points wide (50 to 60), so each proximity point costs a tenth of the
            // tier span instead of a fifth. Example: proximity 55, confidence 5500 uses the 5000
            // tier (600 to 1100) and gives 0.5*500 + 600 - 500*(5/10) = 600.
            if (confidence >= 11000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 4800;
                lowerFitnessScore = 4200;

            } else if (confidence >= 10000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 4200;
                lowerFitnessScore = 3600;

            } else if (confidence >= 9000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 3600;
                lowerFitnessScore = 3000;

            } else if (confidence >= 8000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 3000;
                lowerFitnessScore = 2400;

            } else if (confidence >= 7000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 2400;
                lowerFitnessScore = 1700;

            } else if (confidence >= 6000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 1700;
                lowerFitnessScore = 1100;

            } else if (confidence >= 5000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 1100;
                lowerFitnessScore = 600;

            } else if (confidence >= 4000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 600;
                lowerFitnessScore = 200;

            } else if (confidence >= 3000) {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 200;
                lowerFitnessScore = 100;

            } else if (confidence >= 100) {

                // This tier spans confidence 100 up to 3000 with fitness only 50 to 100. Inside
                // the band, proximity stays below 60 and confidence below 3000, so the raw result
                // always stays below 100 and the floor returns exactly 100. Example: proximity 58,
                // confidence 1550 gives 25 + 50 - 10 = 65, then 100. The same holds for the tier
                // below.
                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 100;
                upperFitnessScore = 100;
                lowerFitnessScore = 50;

            } else {

                upperProximityScore = 60;
                lowerProximityScore = 50;

                upperConfidenceIndex = 100;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 50;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 40) {

            // Tiers stop at 3000, and everything under it falls into one [0,3000) tier. Example:
            // proximity 45, confidence 6500 uses the 6000 tier (1000 to 1500) and gives 0.5*500 +
            // 1000 - 500*(5/10) = 1000.
            if (confidence >= 11000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 4000;
                lowerFitnessScore = 3500;

            } else if (confidence >= 10000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 3500;
                lowerFitnessScore = 3000;

            } else if (confidence >= 9000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 3000;
                lowerFitnessScore = 2500;

            } else if (confidence >= 8000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 2500;
                lowerFitnessScore = 2000;

            } else if (confidence >= 7000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 2000;
                lowerFitnessScore = 1500;

            } else if (confidence >= 6000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 1500;
                lowerFitnessScore = 1000;

            } else if (confidence >= 5000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 1000;
                lowerFitnessScore = 500;

            } else if (confidence >= 4000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 500;
                lowerFitnessScore = 150;

            } else if (confidence >= 3000) {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 150;
                lowerFitnessScore = 100;

            } else {

                upperProximityScore = 50;
                lowerProximityScore = 40;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 100;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 30) {

            // Example: proximity 35, confidence 11500 gives 0.5*500 + 3000 - 500*(5/10) = 3000,
            // equal to the lower fitness of the top tier.
            if (confidence >= 11000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 3500;
                lowerFitnessScore = 3000;

            } else if (confidence >= 10000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 3000;
                lowerFitnessScore = 2500;

            } else if (confidence >= 9000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 2500;
                lowerFitnessScore = 2000;

            } else if (confidence >= 8000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 2000;
                lowerFitnessScore = 1500;

            } else if (confidence >= 7000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 1500;
                lowerFitnessScore = 1000;

            } else if (confidence >= 6000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 1000;
                lowerFitnessScore = 500;

            } else if (confidence >= 5000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 500;
                lowerFitnessScore = 200;

            } else if (confidence >= 4000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 4000;
                upperFitnessScore = 200;
                lowerFitnessScore = 100;

            } else if (confidence >= 3000) {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 4000;
                lowerConfidenceIndex = 3000;
                upperFitnessScore = 100;
                lowerFitnessScore = 50;

            } else {

                upperProximityScore = 40;
                lowerProximityScore = 30;

                upperConfidenceIndex = 3000;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 50;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 10) {

            // This band is 20 points wide, from 10 to 30. Tiers stop at 5000, and lower confidence
            // shares the [0,5000) tier. Example: proximity 20, confidence 8500 uses the 8000 tier
            // (700 to 1200) and gives 0.5*500 + 700 - 500*(10/20) = 700.
            if (confidence >= 11000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 2700;
                lowerFitnessScore = 2200;

            } else if (confidence >= 10000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 2200;
                lowerFitnessScore = 1700;

            } else if (confidence >= 9000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 1700;
                lowerFitnessScore = 1200;

            } else if (confidence >= 8000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 1200;
                lowerFitnessScore = 700;

            } else if (confidence >= 7000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 700;
                lowerFitnessScore = 200;

            } else if (confidence >= 6000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 200;
                lowerFitnessScore = 100;

            } else if (confidence >= 5000) {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 100;
                lowerFitnessScore = 50;

            } else {

                upperProximityScore = 30;
                lowerProximityScore = 10;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 50;
                lowerFitnessScore = 0;
            }

        } else if (proximity >= 0) {

            // Lowest non-negative band, capped at fitness 1400. Example: proximity 5, confidence
            // 10500 uses the 10000 tier (1000 to 1200) and gives 0.5*200 + 1000 - 200*0.5 = 1000.
            if (confidence >= 11000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 12000;
                lowerConfidenceIndex = 11000;
                upperFitnessScore = 1400;
                lowerFitnessScore = 1200;

            } else if (confidence >= 10000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 11000;
                lowerConfidenceIndex = 10000;
                upperFitnessScore = 1200;
                lowerFitnessScore = 1000;

            } else if (confidence >= 9000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 10000;
                lowerConfidenceIndex = 9000;
                upperFitnessScore = 1000;
                lowerFitnessScore = 800;

            } else if (confidence >= 8000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 9000;
                lowerConfidenceIndex = 8000;
                upperFitnessScore = 800;
                lowerFitnessScore = 500;

            } else if (confidence >= 7000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 8000;
                lowerConfidenceIndex = 7000;
                upperFitnessScore = 500;
                lowerFitnessScore = 200;

            } else if (confidence >= 6000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 7000;
                lowerConfidenceIndex = 6000;
                upperFitnessScore = 200;
                lowerFitnessScore = 100;

            } else if (confidence >= 5000) {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 6000;
                lowerConfidenceIndex = 5000;
                upperFitnessScore = 100;
                lowerFitnessScore = 50;

            } else {

                upperProximityScore = 10;
                lowerProximityScore = 0;

                upperConfidenceIndex = 5000;
                lowerConfidenceIndex = 0;
                upperFitnessScore = 50;
                lowerFitnessScore = 0;
            }

        } else {

            // Only a negative proximity reaches here. Because all six bounds are zero, the check
            // below fails. Every other branch has non-zero spans, so this is the only way
            // nextIndex returns 0 instead of a value from 100 to 12000.
            upperProximityScore = 0;
            lowerProximityScore = 0;

            upperConfidenceIndex = 0;
            lowerConfidenceIndex = 0;
            upperFitnessScore = 0;
            lowerFitnessScore = 0;

        }
        int fitness;

        // Both spans must be non-zero because they are divisors. The casts make these float
        // divisions, so a zero span would produce NaN or infinity, not an exception. The formula
        // interpolates linearly in confidence between lowerFitnessScore and upperFitnessScore. It
        // then subtracts the same span scaled by how far proximity sits below the band's upper
        // bound, reaching the full span at the band's lower bound. Math.round on the float result
        // yields an int.
        if (upperConfidenceIndex != lowerConfidenceIndex && upperProximityScore != lowerProximityScore) {

            // interpolate over the confidence range, then lower by how far the proximity is below its upper bound
            fitness = Math.round(((float) (confidence - lowerConfidenceIndex) / (upperConfidenceIndex - lowerConfidenceIndex)) *
                    (upperFitnessScore - lowerFitnessScore) +
                    lowerFitnessScore -
                    (upperFitnessScore - lowerFitnessScore) * (((float) (upperProximityScore - proximity) / (upperProximityScore - lowerProximityScore))));

            // Caps the extrapolation that happens when confidence exceeds the top tier's 12000 or
            // proximity exceeds 100.
            if (fitness > 12000) {

                fitness = 12000;

            } else if (fitness < 100) {

                // Raises weak results to 100. Raw values can go negative when confidence is below
                // the tier's lower bound or proximity sits near the band's lower bound. So any
                // non-negative proximity yields at least 100.
                fitness = 100;
            }
        } else {

            // The negative-proximity case described above, kept below the 100 floor so callers can
            // distinguish it.
            fitness = 0;

        }
        return fitness;
    }

    /**
     * Returns the name field as is. getLogTag embeds the same value.
     */
    @Override
    public String getName() {

        return name;
    }

    /**
     * Splits text on ';' into tokens and returns each as a char array, in input order. Rejection
     * is all-or-nothing: one disallowed character, an empty token, or a trailing ';' returns a new
     * empty list and drops the tokens already collected. Examples: "ab;cd" gives [ab, cd], "x"
     * gives [x], "ab;" and ";ab" and "a b" give an empty list.
     */
    @Override
    public List getCandidates(String text) {

        // Raw list whose elements are char[], not String, so callers must treat them as arrays.
        List result = new LinkedList();

        // Null or empty text skips the loop and returns the empty result.
        if (text != null && text.length() != 0) {
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                Character ch = text.charAt(i);
                // The last character is handled on its own, so the final token is added without a
                // closing separator. Since ';' fails isResolvableChar, text ending in ';' is
                // rejected here, not treated as a separator.
                if (i == text.length() - 1) {
                    if (!isResolvableChar(ch)) {
                        return new LinkedList();
                    }
                    token.append(ch);
                    result.add(token.toString().toCharArray());
                } else {
                    // Checked before isResolvableChar because ';' would otherwise fail that test
                    // and reject the text.
                    if (ch == ';') {

                        // A leading ';' or two in a row, as in "a;;b", leave an empty token, and
                        // the whole text is rejected.
                        if (token.length() == 0) {
                            return new LinkedList();
                        }
                        result.add(token.toString().toCharArray());
                        // A fresh builder keeps the next token from starting with the characters
                        // of the one just added.
                        token = new StringBuilder();

                    } else {
                        // Returning a new list here drops any tokens already added to result.
                        if (!isResolvableChar(ch)) {
                            return new LinkedList();
                        }
                        token.append(ch);
                    }
                }
            }
        }
        // Reached with every token when the loop ends normally, or empty for null or empty text.
        return result;
    }

    /**
     * Rescores each IndexedSuggestion against the typed text and returns at most one, the fittest,
     * in a new list. Proximity is computed according to which corrector subclass this is.
     * Confidence comes from the item's index, and both go through nextIndex. Items with short text
     * and low confidence are ignored. The kept suggestion is built from the original item and its
     * new fitness.
     */
    @Override
    public List getCorrections(List candidates, List text) {

        List results = new LinkedList();

        if (candidates != null && !candidates.isEmpty()) {

            // The -1 starting values are below anything nextIndex returns (0 at the lowest), so
            // the first item that passes the length and confidence filter always becomes the
            // suggestion.
            int maxFitness = -1;
            IndexedSuggestion suggestion = null;
            int maxProximity = -1;
            int maxConfidence = -1;

            for (IndexedSuggestion item : (List<IndexedSuggestion>) candidates) {

                // Resolvers that are not one of the three corrector types keep proximity 100. In
                // nextIndex's top band this cancels the proximity penalty, so their fitness
                // depends only on confidence.
                int proximity = 100;

                // The scoring function is chosen by runtime type. Typo correction uses
                // adjustedScore with EditType.NONE, and both spelling correctors use matchScore.
                // Both calls pass the same typed text and the same constant argument.
                if (this instanceof TypoCorrector) {

                    proximity = TextMatch.adjustedScore(item.getText(),
                            text, 6, EditType.NONE);

                } else if (this instanceof SpellingCorrector || this instanceof FullSpellingCorrector) {

                    proximity = TextMatch.matchScore(item.getText(),
                            text, 6);
                }

                // The item's index is used directly on nextIndex's confidence scale, where tiers
                // run up to 12000.
                int confidence = item.getIndex();
                int fitness = nextIndex(proximity, confidence);

                // The guard keeps the long concatenation, including the item's string form, from
                // being built when logging is off.
                if (logger.isLoggable()) {
                    logger.info(getLogTag()
                            + " mapFitnessToProximityAndConfidence: " + item
                            + " distance= " + proximity
                            + " confidence=" + confidence
                            + " fitness=" + fitness
                    );
                }

                // Text of one or two characters is considered only when confidence exceeds 1800.
                // For example, a two-letter item with confidence 1800 is skipped and one with 1801
                // is scored. Skipped items never touch the running best values.
                if (item.getText().length() > 2 || confidence > 1800) {
                    boolean discard = false;

                    // A strictly higher fitness always replaces the current best and records its
                    // proximity and confidence.
                    if (fitness > maxFitness) {
                        maxFitness = fitness;
                        maxProximity = proximity;
                        maxConfidence = confidence;
                        suggestion = new IndexedSuggestion(item, fitness);

                    } else if (fitness == maxFitness && proximity >= maxProximity && confidence >= maxConfidence) {
                        suggestion = new IndexedSuggestion(item, fitness);

                    } else {
                        discard = true;
                    }
                    // Restoring the best's values makes the assignments below a no-op for a
                    // discarded item. After them, the max variables always describe the current
                    // suggestion.
                    if (discard) {
                        fitness = maxFitness;
                        proximity = maxProximity;
                        confidence = maxConfidence;
                    }

                    maxFitness = fitness;
                    maxProximity = proximity;
                    maxConfidence = confidence;
                }
            }
            // Stays null when every item was filtered out, so the result is an empty list rather
            // than a list holding null.
            if (suggestion != null) {
                results.add(suggestion);
            }
        }
        return results;
    }

    /**
     * Produces the suggestions for the given tokens
     *
     * @param candidates the tokens to resolve
     * @return the suggestions found
     */
    protected abstract List resolve(List candidates, boolean flag);

    /**
     * Adds the word at the given position to the potential suggestions, unless it is already queued
     *
     * @param query      the typed tokens the word is compared with
     * @param i          the position of the word in the data source
     * @param match      the edit type used when comparing
     * @param candidates the queue of potential suggestions
     */
    protected final void addCandidate(List query, int i, EditType match, PriorityQueue candidates) {

        // Fetched on every call, so the strict-mode flag decides whether the main or the user
        // model supplies words and weights.
        TrieModel model = getDataSource();
        String candidate = model.getLetters().wordAt(i);

        // PriorityQueue.contains compares with the probe's equals, so this duplicate check depends
        // on Word's equals matching the queued elements. A word found already queued is not
        // rescored or re-added.
        if (!candidates.contains(new Word(candidate))) {
            // The proximity for nextIndex is computed against the typed tokens with the caller's
            // edit type, using the same constant argument as getCorrections.
            int score = TextMatch.adjustedScore(candidate, query, 6, match);
            // Two-step weight lookup: the letters weight at position i becomes the argument to the
            // words weight. Multiplying that by 100 puts it on nextIndex's confidence scale.
            // Example: a words weight of 75 gives confidence 7500, which with score 92 yields
            // fitness 7420.
            int index = model.getLetters().weight(i);
            int confidence = model.getWords().weight(index) * 100;

            int fitness = nextIndex(score, confidence);
            // In strict mode only fitness of 500 or more is queued. Example: score 72 with
            // confidence 2500 gives 560 and is kept, while score 78 with confidence 800 gives 173
            // and is dropped. Outside strict mode every scored word is queued.
            if (!strictMode || fitness >= 500) {
                // The suggestion keeps the position, word, edit type, raw score and fitness
                // together.
                candidates.add(new ErrorSuggestion(i, candidate, match, score, fitness));
            }
        }
    }

    /**
     * Both branches go through singleton getInstance calls, so the model is looked up anew each
     * time rather than cached in this resolver.
     */
    protected final TrieModel getDataSource() {

        return strictMode ? LanguageManager.getInstance().getPredictor() : UserLanguageManager.getInstance().getModel();
    }

    /**
     * Returns null, not an empty list, in three cases: the query is null or empty, it has only one
     * element, or resolve returns an empty list. Callers must check for null. The summary flag is
     * passed unchanged to resolve.
     */
    @Override
    public List generateCandidates(List query, boolean summary) {

        List candidates = null;

        if (query != null && !query.isEmpty()) {

            // resolve is called only for queries with two or more elements. A single-element query
            // never reaches the subclass.
            if (query.size() > 1) {
                List suggestions = resolve(query, summary);

                // An empty result from resolve is turned into null, so callers see "nothing found"
                // in one form only.
                if (suggestions.size() != 0) {
                    candidates = suggestions;
                }
            }
        }

        return candidates;
    }

    /**
     * The tag has the form "RESOLVER-" plus name, a hyphen, and "LM" or "ULM". Lines from the same
     * resolver in the two modes therefore differ only in the last part.
     */
    protected final String getLogTag() {

        return "RESOLVER-" + name + "-" + modeCode;
    }

}
