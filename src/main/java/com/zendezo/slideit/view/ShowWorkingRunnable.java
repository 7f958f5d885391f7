/*
 * Posted by showWorking to set the WORKING state, which ends the level updater loop, and to show
 * the progress indicator with the working text and cancel caption.
 */
package com.zendezo.slideit.view;

import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;

/***
 * Runnable for showing user that we are working for recognizing speech.
 * 
 *
 */
class ShowWorkingRunnable implements Runnable {
    
    final SpeechInputView view;
    
    ShowWorkingRunnable(SpeechInputView view)  {
        this.view = view;
    }
    
    public void run() {
        
        view.state = RecognizerState.WORKING;
        view.updateView(true, TextFormatter.getTranslation(MessageKey.VOICE_WORKING), null, TextFormatter.getTranslation(MessageKey.VOICE_CANCEL));
     }
}
