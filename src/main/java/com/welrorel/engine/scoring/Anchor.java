package com.welrorel.engine.scoring;

/**
 * One point (frequency, score) on Scorer's piecewise-linear curves. The Scorer argument is not
 * kept.
 */
final class Anchor {

    // frequency at which this anchor applies
    public int threshold;

    // score at this threshold
    public int score;

    Anchor(Scorer scorer, int thresholdVal, int scoreValue) {
        threshold = thresholdVal;
        score = scoreValue;
    }
}
