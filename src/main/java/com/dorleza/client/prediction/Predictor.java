/*
 * Starts a prediction for a request and returns the id that the matching listener callbacks carry.
 */
package com.dorleza.client.prediction;

import com.a.c.token.SuggestionRequest;

public interface Predictor
{
    public long predict(SuggestionRequest request);
}
