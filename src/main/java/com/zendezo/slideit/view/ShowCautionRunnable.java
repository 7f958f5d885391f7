/*
 * Posted to the view's handler by showError to display an error. It sets the state to READY, which
 * stops the level updater from reposting. It then switches to the result buttons and shows the
 * given text with a caution icon.
 */
package com.zendezo.slideit.view;

import android.content.res.Resources;

import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.vt.lite.R;

/**
 * Runnable for showing user that we have encountered some error.
 *
 */
class ShowCautionRunnable implements Runnable {
    
    final SpeechInputView view;
    final String text;
    
    ShowCautionRunnable(SpeechInputView view, String text) {
        
        this.view = view;
        this.text = text;
    }
    
    public void run() {
        view.state = RecognizerState.READY;
        view.setButtonMode(true);
        
        Resources resources = view.getResources();
        
        // The icon is loaded again on every run and kept on the view.
        view.cautionDrawable = resources.getDrawable(R.drawable.ic_caution);
        view.updateView(false, text, view.cautionDrawable, TextFormatter.getTranslation(MessageKey.VOICE_CANCEL));
     }
}
