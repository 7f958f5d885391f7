/*
 * Callbacks for the outcome of one prediction id: a result, a failure, or a discard of either.
 * PredictionMux implements it both to receive its predictors' results and to report to its own
 * caller.
 */
package com.dorleza.client.prediction;

import com.app.client.model.Prediction;

public interface PredictionListener
{
    public void onDiscardedPrediction(Predictor predictor, long predictionId, Prediction prediction);
    
    public void onDiscardedPredictionException(Predictor predictor, long predictionId, Exception exception);

    public void onPrediction(Predictor predictor, long predictionId, Prediction prediction);
    
    public void onPredictionException(Predictor predictor, long predictionId, Exception exception);
}
