/*
 * Starts speech recognition on the SpeechToText instance whenever any message arrives, whatever
 * its code.
 */
package com.zendezo.slideit;

import android.os.Handler;
import android.os.Message;

class SpeechMessageHandler extends Handler {
    final SpeechToText speech;

    SpeechMessageHandler(SpeechToText st) {
        speech = st;

    }

    @Override
    public void handleMessage(Message message) {
        speech.startRecognition();
    }
}
