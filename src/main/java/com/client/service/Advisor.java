/*
 * Tracks prediction timings and server errors for the current server and decides when
 * ServerSelector2 should pick a server again. recordPrediction and recordServerError feed the
 * counters. shouldReselect and isErrorLimitReached read them. drainStats is called at each
 * selection; it returns a summary, resets every counter and starts the two-minute hold-off.
 * Counters are atomic and the selection fields are volatile, so the recording methods can run on
 * threads other than the one doing selection.
 */
package com.client.service;

import com.client.AppLogger;
import com.client.ClientConfig;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Advisor {
    private AtomicInteger predictionCount;
    /**
     * Counts consecutive errors, because every fast prediction sets it back to zero;
     * errorsSinceSelection is only cleared by drainStats.
     */
    private AtomicInteger errorCount;
    private AtomicInteger errorsSinceSelection;
    private AtomicLong maxPrediction;
    private AtomicLong minPrediction;
    private AtomicLong avgPrediction;
    private AppLogger logger;
    private volatile long lastSelectedAt;
    /**
     * This starts as true, so the first check after the hold-off asks for a selection even when no
     * counter has been reached.
     */
    private volatile boolean freshSelection;
    private boolean fixedServer;

    public Advisor(AppLogger logger, ClientConfig config) {
        this.logger = logger;
        this.freshSelection = true;
        this.predictionCount = new AtomicInteger(0);
        this.errorCount = new AtomicInteger(0);
        this.errorsSinceSelection = new AtomicInteger(0);
        this.maxPrediction = new AtomicLong(Long.MIN_VALUE);
        this.minPrediction = new AtomicLong(Long.MAX_VALUE);
        this.avgPrediction = new AtomicLong(0L);
        this.lastSelectedAt = 0L;
        String listUrl = config.getServerListUrl();
        // When a server list URL is configured, fixedServer turns shouldReselect off for good, to
        // match ServerSelector2 using that URL directly.
        if (listUrl != null && listUrl.length() > 0) {
            this.fixedServer = true;
        }
    }

    public final void recordPrediction(long predictionTime) {
        // A time of 10000 or more is counted as a server error and left out of the min, max and
        // average.
        if (predictionTime >= 10000) {
            this.recordServerError();
        } else {
            this.errorCount.set(0);
            long count = predictionCount.incrementAndGet();
            if (logger.isLoggable()) {
                logger.info("Advisor: prediction count=" + count);
            }

            if (predictionTime < minPrediction.get()) {
                minPrediction.set(predictionTime);
            }

            if (predictionTime > maxPrediction.get()) {
                maxPrediction.set(predictionTime);
            }

            // Keeps an integer running mean: with average 100 after 2 samples, a third sample of
            // 130 gives (100*2+130)/3 = 110; any remainder is truncated.
            avgPrediction.set((avgPrediction.get() * (count - 1L) + predictionTime) / count);
        }
    }

    // No reselection within two minutes of the last selection
    public final boolean shouldReselect() {
        // After the hold-off, a selection is requested if this is the first one, or after 1000
        // predictions, 4 consecutive errors, 15 errors since the last selection, or 30 minutes.
        return !fixedServer
                && System.currentTimeMillis() - lastSelectedAt >= 120000
                && (freshSelection
                || predictionCount.intValue() >= 1000
                || errorCount.intValue() >= 4
                || errorsSinceSelection.intValue() >= 15
                || System.currentTimeMillis() - lastSelectedAt >= 1800000);
    }

    public final boolean isErrorLimitReached() {
        return errorCount.intValue() >= 20;
    }

    public final void recordServerError() {
        this.errorCount.incrementAndGet();
        this.errorsSinceSelection.incrementAndGet();
        if (logger.isLoggable()) {
            logger.info("Advisor: server error");
        }
    }

    /**
     * Returns null when the average is 0, which covers the case of no fast prediction since the
     * last drain. Otherwise each value is divided by 1000, so a minimum of 250 becomes 0.25.
     */
    public final PredictionStats drainStats() {
        this.freshSelection = false;
        this.predictionCount.set(0);
        this.errorCount.set(0);
        this.errorsSinceSelection.set(0);
        PredictionStats stats = null;
        if (avgPrediction.get() > 0L) {
            stats
                    = new PredictionStats(this, minPrediction.get() / 1000.0,
                    avgPrediction.get() / 1000.0, maxPrediction.get() / 1000.0);
        }

        this.maxPrediction.set(Long.MIN_VALUE);
        this.minPrediction.set(Long.MAX_VALUE);
        this.avgPrediction.set(0L);
        this.lastSelectedAt = System.currentTimeMillis();
        if (this.logger.isLoggable()) {
            logger.info("Advisor: server selected");
        }

        return stats;
    }
}
