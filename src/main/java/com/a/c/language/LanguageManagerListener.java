/*
 * Receives the load results of LanguageManager's model. It logs the elapsed time and each message,
 * and passes the elapsed time on to the manager's own listener.
 */
package com.a.c.language;

import com.app.prediction.ResultListener;

final class LanguageManagerListener implements ResultListener
{
    private LanguageManager manager;
    
    LanguageManagerListener(final LanguageManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onElapsed(final long millis) {
        this.manager.logger.info("LANGUAGE_MANAGER Offline language model loaded in " + millis + " ms.");
        // The listener is null when the four-argument initialize was used.
        if (this.manager.listener != null) {
            this.manager.listener.onElapsed(millis);
        }
    }
    
    @Override
    public final void onMessage(final String message) {
        this.manager.logger.info("LANGUAGE_MANAGER Offline language model loader: " + message);
    }
}
