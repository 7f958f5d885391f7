/*
 * Answers a prediction request with at most one suggestion. The hint word is lowercased and looked
 * up in the shared autotext map. A hit becomes a single suggestion that spans the hint's start and
 * end text. PredictionRunnable calls doPredict on an executor thread, so results reach the
 * listener asynchronously.
 */
package com.a.c.prediction;

import com.predictive.core.autotext.AutotextMap;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;
import com.a.c.token.SuggestionRequest;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.Word;
import com.client.NullLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AutotextPredictor extends BasePredictor {

	private static SourceModel predictorType = SourceModel.PREDICTOR_AUTOTEXT;
	/**
	 * Every autotext suggestion gets this same fixed weight, whichever entry matched.
	 */
	private static int defaultWeight = 99999;
	private HashMap autotextMap;

	@Override
	protected final Prediction doPredict(SuggestionRequest callback,
			boolean isHint, final long predictionCallId) {
		final List confidences = new ArrayList(0);
		ScoredPrediction result;
		
		if(callback == null){
			throw new IllegalArgumentException("passage cannot be null");
		}

		// The map is fetched on the first call and then kept, so later calls reuse the same
		// instance.
		if(autotextMap == null){
			autotextMap = AutotextMap.getInstance();
		}
		
		Word hint = callback.getChronicle().getHint();
		
	    String value = null;

		// A missing or empty hint and a map miss give the same result: empty start and end strings
		// and no suggestions.
		if(hint == null || hint.getImage().length() == 0){
			result = new ScoredPrediction(0, "", "", confidences, predictionCallId, 0L);
		}else{
			// The hint is lowercased before the lookup, so "Brb" and "brb" reach the same entry.
			value = (String)autotextMap.get(hint.getImage().toLowerCase());
			if(value == null){
				result = new ScoredPrediction(0, "", "", confidences, predictionCallId, 0L);
			}else{
				List<PsychicSuggestion> list = new ArrayList<PsychicSuggestion>(1);
				list.add(new PsychicSuggestion(value, defaultWeight, predictorType));
				
				if(config.isLoggable()){config.info("AUTOTEXT SENDING: " + list);}
				
				// Unlike the empty results, a hit carries the chronicle's real hint start and end
				// text.
				result = new ScoredPrediction(0, callback.getChronicle().getHintStart(), callback.getChronicle().getHintEnd(), list, predictionCallId, 0L);
			}
		}
		
		return result;
	}

	protected AutotextPredictor(){
		super(new NullLogger());
	}
}
