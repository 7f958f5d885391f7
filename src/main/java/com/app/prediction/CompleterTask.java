/*
 * Runs on the thread that ThreadedCompleter starts. It builds a full model with the predictor,
 * copies the model's options, words and letters into the completer, then reports the elapsed
 * milliseconds. An IOException from predict goes to the listener as a message, and nothing is
 * copied.
 */
package com.app.prediction;

import com.welrorel.model.TrieModel;

import java.io.IOException;

final class CompleterTask implements Runnable {
    private Predictor predictor;
    private String text;
    private ThreadedCompleter owner;
    private ResultListener listener;

    CompleterTask(ThreadedCompleter owner, Predictor predictor, String text, ResultListener listener) {
        super();
        this.owner = owner;
        this.predictor = predictor;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            long startTime = System.currentTimeMillis() ;
            TrieModel model = predictor.predict(text);
            owner.setOptions(model.getOptions());
            owner.setWords(model.getWords());
            owner.setLetters(model.getLetters());
            listener.onElapsed(System.currentTimeMillis() - startTime);
        } catch (IOException ex) { listener.onMessage(ex.getMessage()); }
    }
}
