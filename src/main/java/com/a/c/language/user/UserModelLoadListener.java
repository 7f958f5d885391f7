/*
 * Receives load results for the user model started by UserLanguageArchiver.createLoader. It logs
 * times and messages, forwards the time to the archiver's loadListener, and marks the model
 * loaded.
 */
package com.a.c.language.user;

import com.app.prediction.ResultListener;

final class UserModelLoadListener implements ResultListener
{
    private UserLanguageArchiver archiver;
    
    UserModelLoadListener(final UserLanguageArchiver archiver) {
        this.archiver = archiver;
    }
    
    @Override
    public final void onElapsed(final long millis) {
        this.archiver.logger.info("USER_LANGUAGE_ARCHIVER User language model loaded in " + millis + " ms.");
        if (this.archiver.loadListener != null) {
            this.archiver.loadListener.onElapsed(millis);
        }
        // Set after forwarding, so loadListener still sees isModelLoaded as false during its own
        // call.
        this.archiver.modelLoaded = true;
    }
    
    @Override
    public final void onMessage(final String message) {
        this.archiver.logger.info("USER_LANGUAGE_ARCHIVER User language model loader: " + message);
    }
}
