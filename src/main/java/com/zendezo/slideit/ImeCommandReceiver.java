/*
 * Receives broadcast commands for the input method and defers them: each non-null intent is
 * wrapped in a message on the service's init handler and posted through a newly started
 * DelayedMessageThread, and any failure is silently dropped.
 */
package com.zendezo.slideit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zendezo.slideit.engine.DelayedMessageThread;

class ImeCommandReceiver extends BroadcastReceiver {
    final SlideITIME ime;

    ImeCommandReceiver(SlideITIME slideitime) {
        ime = slideitime;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null)
            try {
                Message message = ime.initHandler.obtainMessage();
                // What 1 is the code that ImeMessageHandler handles as a command intent.
                message.what = 1;
                message.obj = intent;
                DelayedMessageThread delayedmessagethread = new DelayedMessageThread(ime.initHandler, message);
                delayedmessagethread.start();
            } catch (Exception _ex) {
            }
    }
}
