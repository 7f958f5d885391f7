/*
 * Runnable that marks the owning SpeechInputView as READY and then asks it to show its level
 * image.
 */
package com.zendezo.slideit.view;

final class ReadyStateRunnable implements Runnable {

    final SpeechInputView owner;

    ReadyStateRunnable(SpeechInputView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.state = RecognizerState.READY;
        owner.showLevelImage();
    }
}
