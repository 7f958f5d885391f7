/*
 * Drains Notifier's queue on a daemon thread, sending each queued URL through Notifier's
 * HttpExecutor.
 */
package com.client.service;

final class BackgroundWorker implements Runnable {
    private Notifier notifier;

    private BackgroundWorker(Notifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                // The wait comes before each take, so sends are spaced at least 10 seconds apart;
                // take then blocks while the queue is empty.
                Thread.sleep(10000);
                String url = (String) notifier.queue.take();
                if (notifier.logger.isLoggable()) {
                    notifier.logger.info("Notifier: backgroundWorkerQueue.take: " + url);
                }

                notifier.sender.send(url);
            } catch (Exception ex) {
                notifier.logger.trace("Notifier: Failed to notify", ex);
            }
        }
    }

    BackgroundWorker(Notifier notifier, byte unused) {
        this(notifier);
    }
}
