/*
 * Runs one prediction on an executor thread and reports the outcome to the request's listener.
 * After doPredict returns or throws, the id is compared with the predictor's counter. Only the
 * most recent request gets onPrediction or onPredictionException; older requests get the discarded
 * variants. Exceptions thrown by listener calls are logged and swallowed, so run never propagates
 * them.
 */
package com.a.c.prediction;

import com.a.c.token.SuggestionRequest;
import com.app.client.model.Prediction;
import com.dorleza.client.prediction.PredictionListener;
import com.dorleza.client.prediction.Predictor;

final class PredictionRunnable implements Runnable {
	private BasePredictor predictor;
	private SuggestionRequest callback;
	private boolean isHint;
	private long predictionId;
	/**
	 * This object is passed to every listener callback as the source; BasePredictor.predict passes
	 * the predictor itself.
	 */
	private Predictor listener;
	
	PredictionRunnable(BasePredictor predictor, SuggestionRequest callback, boolean isHint, long predictionId, Predictor listener){
		this.predictor = predictor;
		this.callback = callback;
		this.isHint = isHint;
		this.predictionId = predictionId;
		this.listener = listener;
	}
	@Override
	public final void run() {
		
		Prediction result = null;
		
		try {
			// Any exception from the subclass, checked or unchecked, goes to the exception
			// callbacks instead of escaping run.
			result = predictor.doPredict(callback, isHint, predictionId);
		} catch (Exception ex) {
			if(predictor.config.isLoggable()){
				predictor.config.debug("Failed to predict", ex);
			}else{
				predictor.config.debug("Prediction transaction failed.");
			}
			
			// The counter may have moved on while doPredict ran, because predict increments it for
			// every new request. A later request therefore marks this outcome as discarded.
			synchronized(this){
                // if this is the latest prediction synchronously request
                if(predictionId == predictor.predictionCounter.get()){
                    // call the callback
                    try {
                    	callback.getSettings().onPredictionException(listener, predictionId, ex);
                    } catch (Exception ex2) {
                        predictor.config.info("Callback has thrown an exception", ex2);
                    }
                }else{
                    // call the callback
                    try {
                    	callback.getSettings().onDiscardedPredictionException(listener, predictionId, ex);
                    } catch (Exception ex2) {
                        predictor.config.info("Callback has thrown an exception", ex2);
                    }
                }
            }
			
			// The early return keeps a failed prediction from also reaching the success callbacks
			// below.
			return;
		}
		
		synchronized(this){
			// if this is the latest prediction synchronously request
			if(predictionId == predictor.predictionCounter.get()){
				if(predictor.config.isLoggable()){
					predictor.config.info("prediction " + predictionId + " HANDLED");
				}

				PredictionListener predictionListener = callback.getSettings();
				// call the callback
				try {
					predictionListener.onPrediction(listener, predictionId, result);
				} catch (Exception ex) {
					predictor.config.info("Callback has thrown an exception", ex);
				}
			}else{
            	PredictionListener predictionListener = callback.getSettings();
                // call the callback
                try {
                	predictionListener.onDiscardedPrediction(listener, predictionId, result);
                } catch (Exception ex) {
                    predictor.config.info("Callback has thrown an exception", ex);
                }
				// The discard is logged only when a result exists.
				if(predictor.config.isLoggable() && result != null){
					predictor.config.info("prediction " + predictionId + " DISCARDED");
				}
			}
		}
	}

}
