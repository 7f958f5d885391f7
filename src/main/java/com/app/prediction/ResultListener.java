/*
 * Receives a loading task's elapsed milliseconds on success, or its error message on failure.
 */
package com.app.prediction;

public interface ResultListener {
    void onElapsed(long te);
    void onMessage(String message);
}
