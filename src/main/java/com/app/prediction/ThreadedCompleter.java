package com.app.prediction;

import com.welrorel.model.TrieModel;
import com.telmevan.letter.CachedLetterTrie;
import com.welrorel.model.index.trie.LetterIndex;

public class ThreadedCompleter extends TrieModel {

    // Starts with empty models and loads the real ones on a daemon thread
    public ThreadedCompleter(Predictor engine, String sessionId, ResultListener listener) {
        super(new CachedLetterTrie(new NullLetterModel((byte) 0)), new LetterIndex(new NullUnigramModel((byte) 0)));
        // Until the task finishes, lookups see the empty placeholder models. As a daemon, the
        // thread does not keep the JVM running.
        Thread thread = new Thread(new CompleterTask(this, engine, sessionId, listener));
        thread.setName(engine.getName());
        thread.setDaemon(true);
        thread.start();
    }

}
