package com.zendezo.slideit.view;

import android.content.res.Resources;

import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.vt.lite.R;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/***
 * Runnable for processing captured audio and showing its waveform.
 *
 */
class ProcessAudioRunnable implements Runnable {

    final SpeechInputView view;
    final ByteArrayOutputStream audioData;
    final int offSet, length;

    ProcessAudioRunnable(SpeechInputView view, ByteArrayOutputStream audioData, int offSet, int length) {
        this.view = view;
        this.audioData = audioData;
        this.offSet = offSet;
        this.length = length;
    }

    public void run() {

        try {

            // WORKING stops the level updater before the waveform replaces the meter.
            view.state = RecognizerState.WORKING;

            Resources resources = view.getResources();

            if (view.backgroundDrawable == null) {
                view.backgroundDrawable = resources.getDrawable(R.drawable.bg_stt);
            }
            
            if(view.backgroundDrawable != null) {
                view.setBackgroundDrawable(view.backgroundDrawable);
            }

            // Samples are read in the device's native byte order, and an odd trailing byte is
            // dropped. toByteArray copies the data, so resetting the caller's stream afterwards
            // only empties it for the next chunk. The Buffer cast keeps the position call valid
            // when built with newer JDKs for older runtimes. Byte values halve to samples: offSet
            // 4000 gives sample 2000, and a length of 0 stays 0, meaning all samples.
            view.updateView(true, TextFormatter.getTranslation(MessageKey.VOICE_WORKING), null, TextFormatter.getTranslation(MessageKey.VOICE_CANCEL));
            
            // Copy the captured audio from the byte stream to a buffer of 16-bit samples.
            ShortBuffer buffer = ByteBuffer.wrap(
                    audioData.toByteArray()).order( ByteOrder.nativeOrder()).asShortBuffer();
            
            // Move to the start
            ((Buffer) buffer).position( 0 );

            // Clear the stream for the next audio chunk.
            audioData.reset();
            
            // Offset and length are given in bytes; each sample is two bytes.
            view.drawWaveform(buffer, offSet / 2, length / 2);
        } catch(Exception e) {
        }
    }
}
