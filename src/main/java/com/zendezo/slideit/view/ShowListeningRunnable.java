/*
 * Posted by showListening just before the level updater is scheduled on the same handler. It sets
 * the LISTENING state that the updater needs in order to keep running, then shows the listening
 * status with the lowest level image.
 */
package com.zendezo.slideit.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;

/***
 * Runnable for showing user that we are now listening.
 * 
 *
 */
class ShowListeningRunnable implements Runnable {
    
    final SpeechInputView view;
    final String text;
    
    ShowListeningRunnable(SpeechInputView view, String text) {
        
        this.view = view;
        this.text = text;
    }
    
    public void run() {
        
        view.state = RecognizerState.LISTENING;
        
        String statusText = TextFormatter.getTranslation(MessageKey.VOICE_LISTENING);
        String status = "";
        
        // The extra text is appended on a new line only when both strings are non-empty; if the
        // translation is empty, the text is dropped.
        if(!TextUtils.isEmpty(statusText) && !TextUtils.isEmpty(text)) {
            
            status = statusText + "\n" + text;
        } else {
            
            status = statusText;
        }
        
        // Index 0 is the lowest level image, shown until the updater picks another.
        view.updateView(false, status, (Drawable)view.levelDrawables.get(0), TextFormatter.getTranslation(MessageKey.VOICE_CANCEL));
    }
}
