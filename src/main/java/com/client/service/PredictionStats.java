/*
 * Holds the minimum, average and maximum prediction times from Advisor.drainStats so that Notifier
 * can report them.
 */
package com.client.service;

public final class PredictionStats {
    double min;
    double avg;
    double max;

    public PredictionStats(Advisor advisor, double min, double avg, double max) {
        this.min = min;
        this.avg = avg;
        this.max = max;
    }
}
