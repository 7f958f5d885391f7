/*
 * Receives recognizer callbacks for one SpeechController run. It stores incoming audio in a byte
 * buffer, marks where speech begins and ends so the view can show that span, and forwards errors
 * together with whether speech had ended. Final results become either committed text or a list of
 * choices, with the keyboard's shift state applied to each.
 */
package com.zendezo.slideit.engine;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.zendezo.slideit.core.ShiftState;
import com.zendezo.slideit.language.SlideItUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class SpeechResultListener implements RecognitionListener {
    final SpeechController controller;
    private ByteArrayOutputStream audioBuffer;
    /**
     * Buffer size in bytes at the moment speech began.
     */
    private int speechStartOffset;
    private boolean speechEnded;

    public SpeechResultListener(SpeechController speechcontroller) {
        audioBuffer = null;
        speechEnded = false;
        controller = speechcontroller;
        audioBuffer = new ByteArrayOutputStream();
    }

    private String applyCapsMode(String result) {
        // CAPS calls capitalize with true and SHIFT with false; any other state leaves the text
        // unchanged.
        if (controller.capsMode != null && (controller.capsMode == ShiftState.CAPS || controller.capsMode == ShiftState.SHIFT))
            result = SlideItUtil.capitalize(result, controller.capsMode == ShiftState.CAPS);
        return result;
    }

    public void closeBuffer() {
        try {
            if (audioBuffer != null)
                audioBuffer.close();
            // Once the buffer is null, later audio writes fail and are ignored, and the end of
            // speech shows the working state instead.
            audioBuffer = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        if (audioBuffer != null)
            speechStartOffset = audioBuffer.size();
        speechEnded = false;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        try {
            audioBuffer.write(buffer);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEndOfSpeech() {
        speechEnded = true;
        if (audioBuffer != null) {
            int endOffset = audioBuffer.size();
            // The view gets the bytes from speechStartOffset up to the current size, for example
            // 3200 to 9600 if speech began after 3200 buffered bytes.
            controller.view.onAudioData(audioBuffer, speechStartOffset, endOffset);
        } else {
            controller.view.showWorking();
        }
    }

    @Override
    public void onError(int errorCode) {
        controller.reportError(errorCode, speechEnded);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onResults(Bundle results) {
        controller.view.showIdle();
        ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (result != null && result.size() > 0) {
            boolean listFeature = true;
            if (controller.settings != null)
                listFeature = controller.settings.sttResult;
            // A single result, or the list setting turned off, commits the first result directly;
            // otherwise the non-empty results are offered in view mode 2 and the keyboard is laid
            // out again.
            if (result.size() == 1 || !listFeature) {
                String firstResult = result.get(0);
                firstResult = applyCapsMode(firstResult);
                controller.commitResult(firstResult);
            } else {
                ArrayList<String> list = new ArrayList<String>();
                int len = result.size();
                for (int i = 0; i < len; i++) {
                    String s = result.get(i);
                    if (!TextUtils.isEmpty(s)) {
                        s = applyCapsMode(s);
                        list.add(s);
                    }
                }
                controller.view.setMode(2, list);
                controller.keyboard.requestLayout();
            }
        } else {
            // No results end the session through onAbort, which resets the controller.
            controller.onAbort();
        }
    }

    @Override
    public void onRmsChanged(float value) {
        // Each loudness update is passed to the view as its level.
        controller.view.setLevel(value);
    }
}
