/*
 * Fans one suggestion request out to a list of predictors and gathers their asynchronous answers
 * for the current round. It publishes a blended, deduplicated list to the listener carried by the
 * request. predict starts a round: it bumps predictionId, resets counters and buffers, puts the
 * mux in as the request's listener, and records each predictor's returned id in pending.
 * onPrediction and onPredictionException ignore callbacks from older rounds, update the pending
 * counts and done flags, and queue new, non-blacklisted suggestions. Once no corrector-class
 * predictor is outstanding and any required cache or remote predictor has answered, they call
 * publish. predict and all callbacks are synchronized on the mux.
 */
package com.dorleza.client.prediction;

import com.client.AppLogger;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.ScoredWord;
import com.a.c.language.LanguageManager;
import com.a.c.prediction.ResultCache;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SuggestionRequest;
import com.welrorel.tokenizer.SuggestionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PredictionMux implements PredictionListener, Predictor
{
	private PredictionListener listener;
	private long predictionId;
	
	
	private SuggestionBuilder history;
	/**
	 * The done flags are set when a PredictorLm (correctorDone) or PredictorUlm (secondaryDone)
	 * answers for the current round.
	 */
	private ResultCache tracker;
	
	private boolean correctorDone;
	private boolean secondaryDone;
	/**
	 * These are true when the predictor list contains a PredictorLm or a PredictorUlm, and then
	 * publishing waits for that answer.
	 */
	private boolean needsCorrector;
	private boolean needsSecondary;
	
	private boolean published;
	
	private boolean firstRound;
	/**
	 * pendingServer counts outstanding predictors that isCorrectorPredictor accepts. pendingLocal
	 * counts all the others.
	 */
	private int pendingServer;
	private int pendingLocal;
	private int maxResults      = 5;
	private int maxFirstRound   = 3;
	private String prefix;
	private String suffix;
	private long   offset;
	private boolean suppressed;
	/**
	 * Starts each round at -1 and rises to the highest ScoredPrediction score seen before the
	 * first publish. It is set to 0 when the first published suggestion is confirmed.
	 */
	private int rank;
	
	private PredictionBlender blender;

	private List buffer;
	private List results;
	/**
	 * Maps a PredictionKey (predictor plus that predictor's own id) to the mux round id it was
	 * issued in.
	 */
	private Map pending;
	private List predictors;

	private AppLogger logger;
	

	public PredictionMux(List predictors, PredictionBlender blender, AppLogger logger)
	{
		this.logger = logger;
		
		if(predictors == null)
		{
			throw new IllegalArgumentException("predictors cannot be null");
		}
		if (blender == null)
			throw new IllegalArgumentException("prediction blender cannot be null");
		else
			this.blender = blender;
		
		history    = new SuggestionBuilder(logger);
		tracker    = new ResultCache(logger);
		
		// The set is smaller than the list only when the list holds equal predictors, so
		// duplicates are rejected.
		HashSet set = new HashSet(predictors);
		if(set.size() != predictors.size())
		{
			throw new IllegalArgumentException("Predictor list cannot be null and must contain at least 2 predictors");
		}
		this.predictors = predictors;
		// does predictors list contain corrector predictor ? does it contain remote predictor ?
		needsCorrector   = false;
		needsSecondary   = false;
		for (Iterator  e = predictors.iterator(); e.hasNext(); )
		{
			Predictor predictor = (Predictor)e.next();
			if (blender.isCachePredictor(predictor))
				needsCorrector = true;
			if (blender.isRemotePredictor(predictor))
				needsSecondary = true;
		}

		this.pending = new HashMap();
		buffer  = new ArrayList(maxResults);
		results = new ArrayList(maxResults);
	}
	
	
	private synchronized void publish() 
	{
		boolean suggestionsChanged = false;
		
		if (logger.isLoggable())
			logger.info("MUX publishing");

		int pick;	
		ScoredWord hint = null;
		// prefix and suffix both start as "", so the hint stays null until some predictor has
		// supplied hint text.
		StringBuilder sb = new StringBuilder().append(prefix).append(suffix);
		if (sb.length() > 0)
			hint = new ScoredWord(sb.toString(), rank);
		// When suppressed, the buffer keeps its arrival order and is not blended.
		if (! suppressed)
			blender.blend(buffer, hint);
		
		if (firstRound)
		{
			firstRound = false;
			// If local predictors are still outstanding, the first publish takes at most
			// maxFirstRound results (3 by default), leaving room for later answers. Otherwise it
			// fills up to maxResults.
			if (pendingLocal > 0)
				pick = maxFirstRound; 
			else
				pick = maxResults;
			// mark if first suggestion is in fact confirmed
			if (!buffer.isEmpty()  &&  buffer.get(0) instanceof PsychicSuggestion)
			{
				PsychicSuggestion first = (PsychicSuggestion)buffer.get(0);
				if (first.isConfirmed())
					rank = 0;
			}
		}
		else
			pick = maxResults;

        // Move suggestions from buffer to results, as long as the results aren't full and buffer isn't exhausted.
        // Filter duplicates.
		while (results.size() < pick  &&  (! buffer.isEmpty()))
		{
			// Duplicates are taken out of the buffer and dropped. Anything past the limit stays in
			// the buffer for a later publish.
			ScoredWord suggestion = (ScoredWord)buffer.remove(0);
			if (!containsText(results, suggestion))
			{
				results.add(suggestion);
				suggestionsChanged = true;
			}
		}		
		
		ScoredPrediction pr = new ScoredPrediction(rank, prefix, suffix, results, predictionId, 0L);
		// A prediction is sent when the results changed, or once when nothing is pending and
		// nothing was sent yet. So every round yields at least one, possibly empty, result.
		// Listener exceptions are caught so the round state stays consistent.
		if ( suggestionsChanged    || 
			 (pendingServer + pendingLocal == 0      && !published) )
		{
			try 
			{
				if (logger.isLoggable())
					logger.info("MUX publishing " + pr);
				listener.onPrediction(this, predictionId, pr);
			}
			catch(Throwable ex) 
			{
				logger.info("Unhandled exception in OnPrediction callback", ex);
			}
			published = true;
		}
	}	
	
	
	/**
	 * Linear scan with a case-insensitive text comparison, so "The" and "the" count as duplicates.
	 */
	private static boolean containsText(List vector, ScoredWord candidate)
	{
		boolean exists = false;
		for(Iterator it = vector.iterator(); it.hasNext();)
		{
			ScoredWord suggestion = (ScoredWord) it.next();
			if(suggestion.getText().equalsIgnoreCase(candidate.getText()))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}




	/**
	 * The predict method initiates the mux prediction process.  The various
	 * underlying predictors are called with the textContext in turn.
	 */
	@Override
	public synchronized long predict(SuggestionRequest request)
	{
		predictionId += 1;
		firstRound     = true;
		pendingServer  = 0;
		pendingLocal   = 0;
		
		// A done flag starts true when the matching predictor type is absent, so publishing never
		// waits on it.
		correctorDone = needsCorrector ? false : true;
		secondaryDone = needsSecondary ? false : true;
		
		buffer.clear();
		results.clear();
		prefix    = "";
		suffix    = "";
		offset    = 0;
		rank      = -1;
		
		// The caller's listener travels in the request and is kept here for publish and for
		// discard notices.
		listener = request.getSettings();
		// the mux receives the predictors' callbacks itself
		request.setSettings(this);
		request.setChronicle(history.buildChronicle(request.getInput(), request.getSource()));
		
		tracker.fillFromCache(request.getChronicle(), LanguageManager.getInstance().getPredictor());
		
		for (Iterator e = predictors.iterator(); e.hasNext();)
		{
			Predictor  predictor     = (Predictor)e.next();
			// The id returned is the predictor's own. The key pairs it with the predictor, and the
			// stored value is this mux round.
			long                predictionId = predictor.predict(request);

			PredictionKey key = new PredictionKey(this, predictor, predictionId);
			pending.put(key, new Long(this.predictionId));
			
			if (blender.isCorrectorPredictor(predictor))
				pendingServer += 1;
			else 
				pendingLocal += 1;

		}
		
		// the previous prediction was never published
		if (listener != null  &&  ! published)
		{
			try
			{
				// The loop-local id is out of scope here, so this is the field, already
				// incremented. predictionId - 1 is therefore the previous round.
				listener.onDiscardedPrediction(this, predictionId - 1, null);
			}
			catch (Throwable e)
			{
				logger.info("Unhandled exception in onDiscardedPrediction callback", e);
			}
		}
		// The flag is reset only after the discard check, so from now on it describes the new
		// round.
		published = false;
		return this.predictionId;
	}

	
	public void setLimits(int maxFirstRound, int maxTotalRound)
	{
		if (maxFirstRound > maxTotalRound)
			throw new IllegalArgumentException("maxFirstRoundPredictions cannot be bigger than maxTotalResults");

		maxResults    = maxTotalRound; 		
		this.maxFirstRound = maxFirstRound;
	}


	public void setSuppressed(boolean flag)
	{
		suppressed = flag;
	}


	@Override
	public synchronized void onDiscardedPrediction(Predictor predictor, long predictionId, Prediction prediction) 
	{
		if (logger.isLoggable())
			logger.info("MUX onDiscardedPrediction: "+predictor.getClass().getSimpleName().toUpperCase()+" id:"+predictionId+" "+prediction);
		// Discards only drop the pending entry. They do not change the counters, so they never
		// trigger a publish.
		pending.remove(new PredictionKey(this, predictor, predictionId));
	}

	
	
	@Override
	public synchronized void onDiscardedPredictionException(Predictor predictor, long predictionId, Exception exception) 
	{
		if (logger.isLoggable())
			logger.info("MUX onDiscardedPredictionException: "+predictor.getClass().getSimpleName().toUpperCase()
						+" id:"+predictionId+" "+exception.getMessage());
		pending.remove(new PredictionKey(this, predictor, predictionId));
	}
	
	

	@Override
	public synchronized void onPrediction(Predictor predictor, long predictionId, Prediction prediction)
	{
		if (logger.isLoggable())
		{
			// Shows how many predictors have answered, counting this one. Example: 4 predictors
			// with 2 pending logs "(3/4)". Nothing is logged once no predictor is pending.
			int modPendingPreds = pendingLocal + pendingServer - 1;
			int totalPredictors = predictors.size();
			if (totalPredictors - modPendingPreds <= totalPredictors)
				logger.info("MUX onPrediction: ("+ (totalPredictors - modPendingPreds) + "/" + totalPredictors +
							") " + predictor.getClass().getSimpleName().toUpperCase() +
							" id:" + predictionId + " " + prediction);
		}

		PredictionKey key = new PredictionKey(this, predictor, predictionId);
		// remove returns null for unknown or already handled keys. Keys from earlier rounds return
		// an older round id and are ignored, but their entries are still cleared.
		Long roundId = (Long) pending.remove(key);
		if (logger.isLoggable())
			logger.info("MUX primaryPredictionId= "+roundId+" currentPredictionId= "+this.predictionId);
		
		// only results of the current prediction are taken
		if (roundId != null  &&  roundId.longValue() == this.predictionId)
		{
			if (blender.isCorrectorPredictor(predictor))
				pendingServer -= 1;
			else
			{
				pendingLocal -= 1;
				if (blender.isCachePredictor(predictor))
					correctorDone = true;
				if (blender.isRemotePredictor(predictor))
					secondaryDone = true;
			}
			
			boolean buffChanged = false;
			if (prediction != null)
				if (prediction.getSuggestions() != null) 
				{
					for (Iterator it = prediction.getSuggestions().iterator(); it.hasNext();)
					{
						ScoredWord scoredWord = (ScoredWord) it.next();
						// Suggestions already shown or blacklisted are skipped. Duplicates inside
						// the buffer are left for publish to filter.
						if ((! containsText(results, scoredWord))  &&  (! Blacklist.isBlocked(scoredWord.getText())))
						{
							buffer.add(scoredWord);
							buffChanged = true;
						}
					}
					// Hint text is taken only from non-server predictors that added something new.
					// An empty hint string never overwrites an earlier one.
					if (buffChanged  &&  ! blender.isServerPredictor(predictor))
					{
						if (prediction.getHintStart().length() > 0)
							prefix = prediction.getHintStart();
						if (prediction.getHintEnd().length() > 0)
							suffix = prediction.getHintEnd();
					}
				
					// rank can only rise, and only before the first publish of the round.
					if (! published  &&  prediction instanceof ScoredPrediction)
					{
						ScoredPrediction sp = (ScoredPrediction)prediction;
						int score = sp.getScore();
						if (score > rank)
							rank = score;	
					}
				}
			
			// Example: with a PredictorLm in the list that has not answered, nothing is published
			// even when pendingServer is 0. Once results reach maxResults, later answers no longer
			// publish.
			if ( pendingServer <= 0                   &&
				 results.size() < maxResults          &&
				 (needsCorrector == false || correctorDone == true) && 
				 (needsSecondary == false || secondaryDone == true))
			{
				publish();
			}
		}
	}


	@Override
	public synchronized void onPredictionException(Predictor predictor, long predictionId, Exception exception)
	{
		if (logger.isLoggable())
		{
			int modPendingPreds = pendingLocal + pendingServer - 1;
			int totalPredictors = predictors.size();
			if (totalPredictors - modPendingPreds <= totalPredictors)
				logger.info("MUX onPredictionException: ("+ (totalPredictors - modPendingPreds) + "/" + totalPredictors +
							") " + predictor.getClass().getSimpleName().toUpperCase() +
							" id:" + predictionId + " " + exception.getMessage());
		}
		
		PredictionKey key = new PredictionKey(this, predictor, predictionId);
		Long roundId = (Long) pending.remove(key);

		if (roundId != null  &&  roundId.longValue() == this.predictionId)
		{
			if (blender.isCorrectorPredictor(predictor))
				pendingServer -= 1;
			else
			{
				pendingLocal -= 1;
				if (blender.isCachePredictor(predictor))
					correctorDone = true;
				if (blender.isRemotePredictor(predictor))
					secondaryDone = true;
			}

			try 
			{
				// Only failures of the server predictor reach the listener, tagged with the mux
				// round id rather than the predictor's id.
				if (blender.isServerPredictor(predictor) )
					listener.onPredictionException(predictor, roundId, exception);
			}
			catch(Throwable ex) 
			{
				logger.info("Exception in OnPredictionException callback", ex);
			}
			
			if ( pendingServer <= 0                   &&
				 results.size() < maxResults          && 
				 (needsCorrector == false || correctorDone == true) && 
				 (needsSecondary == false || secondaryDone == true))
			{
				publish();
			}
		}
	}
}
