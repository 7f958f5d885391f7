/*
 * Turns client events into notification URLs and sends them in the background. Each public notify
 * or report method formats a code and message, and queueNotification looks up the identity and
 * current server and builds the URL with NotifyUrlBuilder. It then offers the URL to a bounded
 * queue that a BackgroundWorker thread, started in the constructor, drains. The logger, identity
 * provider, server selector and URL builder are set later through setters; the logger must be set
 * before the first notification is queued.
 */
package com.client.service;

import com.client.HttpExecutor;
import com.client.AppLogger;
import com.app.client.exception.ResponseException;
import com.client.request.NotifyUrlBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Notifier {
    private IdentityManager identityProvider;
    private ServerSelector2 serverSelector;
    private BackgroundWorker worker;
    private NotifyUrlBuilder notifyUrlBuilder;
    AppLogger logger;
    HttpExecutor sender;
    /**
     * BackgroundWorker reads this queue, sender and logger directly, which is why they are
     * package-visible.
     */
    BlockingQueue queue;

    public Notifier(HttpExecutor httpSender) {
        this.sender = httpSender;
        // Holds at most 20 URLs; when it is full, offer at 372 returns false and the notification
        // is dropped without a log entry.
        queue = new LinkedBlockingQueue(20);
        worker = new BackgroundWorker(this, (byte) 0);

        Thread backgroundThread = new Thread(worker);
        backgroundThread.setDaemon(true);
        backgroundThread.setName("NotificationBackgroundWorker");
        backgroundThread.start();
    }

    /**
     * Does nothing until an identity provider is set. A missing identity or server is only logged,
     * and in that case no URL is built.
     */
    private void queueNotification(String code, String message) {
        if (identityProvider != null) {
            String identity = identityProvider.getUniqueId();
            if (identity == null || identity.length() == 0) {
                logger.debug("Notifier: No unique id");
            }

            String serverIp = null;
            try {
                // A ResponseException here is logged and treated the same as having no server.
                serverIp = serverSelector.getServerUrl();
            } catch (ResponseException ex) {
                logger.debug("Notifier: No current server");
            }

            if (identity != null && identity.length() != 0 && serverIp != null && serverIp.length() != 0) {
                if (logger.isLoggable()) {
                    logger.info("Notifier: Notifying server: " + code + "," + message);
                }

                try {
                    String notifyUrl = notifyUrlBuilder.buildNotifyUrl(code, message, identity, serverIp);
                    if (logger.isLoggable()) {
                        logger.info("Notifier: backgroundWorkerQueue.offer: " + notifyUrl);
                    }

                    queue.offer(notifyUrl);
                } catch (Exception ex) {
                    logger.trace("Notifier: Failed to notify", ex);
                }
            }
        }
    }

    public final void setIdentityProvider(IdentityManager provider) {
        identityProvider = provider;
    }

    public final void setServerSelector(ServerSelector2 selector) {
        serverSelector = selector;
    }

    /**
     * Sends the three values as one comma-separated message in min, avg, max order, as produced by
     * Advisor.drainStats.
     */
    public final void reportPredictionStats(PredictionStats stats) {
        queueNotification(
                "PredictionTimeStats(Min_Avg_Max)",
                stats.min + "," + stats.avg + "," + stats.max);
    }

    public final void setNotifyUrlBuilder(NotifyUrlBuilder builder) {
        this.notifyUrlBuilder = builder;
    }

    public final void setLogger(AppLogger appLogger) {
        this.logger = appLogger;
    }

    public final void notifyGoodbye(String nextServerIp) {
        queueNotification("Goodbye", "Left you for " + nextServerIp);
    }

    /**
     * A null or empty old version is reported as a first start instead of an upgrade.
     */
    public final void notifyVersionChange(String oldVersion, String newVersion) {
        if (oldVersion == null || oldVersion.length() == 0) {
            queueNotification("VersionChange", "Starting using version " + newVersion);
        } else {
            queueNotification("VersionChange", "Upgrading version from " + oldVersion + " to " + newVersion);
        }
    }
}
