/*
 * predict builds a TrieModel for a session id, and getName names the loading threads.
 */
package com.app.prediction;

import com.welrorel.model.TrieModel;

import java.io.IOException;

public interface Predictor {
    TrieModel predict(String sessionId) throws IOException;
    String getName();
}
