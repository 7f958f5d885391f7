/*
 * A timer task that, when it fires, asks the predictor to report a timeout for its prediction id.
 * onTimeout acts only if that id is still the latest.
 */
package com.a.c.prediction;

import com.a.c.token.SuggestionRequest;

import java.util.TimerTask;

final class PredictionTimeoutTask extends TimerTask {
	private BasePredictor predictor;
	private SuggestionRequest callback;
	private long predictionId;
	
	PredictionTimeoutTask(BasePredictor predictor, long predictionId, SuggestionRequest callback){
		this.predictor = predictor;
		this.predictionId = predictionId;
		this.callback = callback;
	}
	@Override
	public final void run() {
		predictor.onTimeout(predictionId, callback.getSettings());
	}

}
