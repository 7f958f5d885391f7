package com.a.c.prediction;

import com.welrorel.engine.scoring.Scorer;
import com.a.c.language.LanguageManager;
import com.a.c.token.Chronicle;
import com.a.c.token.EmptySuggestion;
import com.a.c.token.Modifier;
import com.a.c.token.SuggestionRequest;
import com.a.c.token.WordPrediction;
import com.app.language.ContextInfo;
import com.client.AppLogger;
import com.app.client.exception.ResponseException;
import com.app.client.exception.ServiceException;
import com.app.client.exception.ValidationException;
import com.app.client.model.Prediction;
import com.app.client.model.Word;
import com.app.client.model.WordSequence;
import com.dorleza.client.prediction.PredictionListener;
import com.dorleza.client.prediction.Predictor;
import com.dranetro.resolver.Corrector;
import com.welrorel.config.ConfigDefaults;
import com.welrorel.letters.LetterMap;
import com.welrorel.model.TrieModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base for predictors that run each request on the executor and report the outcome through the
 * request's listener. Only the latest request id counts as current; older requests are reported as
 * discarded.
 */
public abstract class BasePredictor implements Predictor{
	private volatile TimerTask forcedTimeoutTask;
	/**
	 * Delay in milliseconds between predict and the firing of the pending timeout task.
	 */
	private long timeoutMillis = 15400;

	private ExecutorService executor;
	
	protected AppLogger config;
	protected AtomicLong predictionCounter;
	protected SuggestionQuery queryEngine; 
	protected Scorer languageModel;
	protected Corrector keyboardLayout;

	private volatile Timer forcedTimeoutTimer;

	public BasePredictor(AppLogger cfg, ExecutorService executor){
		this(null, cfg, executor);
	}
	
	public BasePredictor(AppLogger cfg){
		this(cfg, null);
	}

	public BasePredictor(Corrector keyboardLayout,
			AppLogger config, ExecutorService executor) {
		this.config = config;
		this.keyboardLayout = keyboardLayout;
		// A null executor is replaced by a LocalPredictorExecutor owned by this predictor.
		this.executor = executor == null ? new LocalPredictorExecutor(3, 5, config) : executor;
		this.predictionCounter = new AtomicLong(0);

		// Daemon timer, so a pending timeout never keeps the JVM alive.
		this.forcedTimeoutTimer = new Timer("LocalPredictor ForcedTimeoutTimer", true);
	}
	
	/**
	 * Builds the model state for one hint. With autocorrection and a non-empty hint it reuses the
	 * index arrays already set on tokenContext, as ResultCache.fillFromCache sets them; otherwise
	 * it translates the context words afresh.
	 */
	private static ContextInfo predictWord(
			final Word originalHint, WordSequence context,
			boolean autoCorrectionEnabled, TrieModel model,
			Chronicle tokenContext){  
		
	    ContextInfo wordContext;


	    if ( autoCorrectionEnabled && originalHint != null  && originalHint.getImage().length() > 0  ){
	        wordContext = model.createStateFrom(originalHint, tokenContext.getCorrections(), tokenContext.getCompletions(), tokenContext.getPredictions());
	    } else {
	        ArrayList contextList = new ArrayList(context.toList());
	        wordContext = model.createState(originalHint, contextList, ConfigDefaults.getInstance().getMinWordLength()-1);
	    }
		return wordContext;
	}

	@Override
	public long predict(SuggestionRequest callback) {
		// Incremented before the argument check, so even a rejected call makes any running request
		// stale.
		long predictionCallId = predictionCounter.incrementAndGet();

		if(callback == null || callback.getSettings() == null){
			throw new IllegalArgumentException("passage callBack cannot be null");
		}

		executor.execute(new PredictionRunnable(this, callback, true, predictionCallId, this));
		
		// Only one timeout task is kept. Each new request cancels the previous one, since only the
		// newest id can be reported.
		TimerTask previousTimeoutTask = forcedTimeoutTask;
		if(previousTimeoutTask != null){
			previousTimeoutTask.cancel();
		}

    forcedTimeoutTask = new PredictionTimeoutTask(this, predictionCallId, callback);

		forcedTimeoutTimer.schedule(forcedTimeoutTask, timeoutMillis);
		
		return predictionCallId;
	}
	
	protected abstract Prediction doPredict(SuggestionRequest callback, boolean isHint, long predictionCallId)
			throws ResponseException, ServiceException, ValidationException;
	
	public WordPrediction createFrame(Chronicle tokenContext,
			TrieModel model, boolean keepWordCase, int predictionLimit) {
		return createFrame(tokenContext, false, model, keepWordCase, predictionLimit);
	}
	
	  /**
	   * Create the autocompletion frame from the specified token context.
	   * 
	   * @param tokenContext token sequence to expand into prediction windows
	   * 
	   * @return prediction frame to query the model
	   */
	public WordPrediction createFrame(Chronicle tokenContext, boolean needAutoCorrection,
			TrieModel model,boolean keepWordCase, int predictionLimit) {	    

	    // Create tracking modifiers for the frame
	    EnumSet<Modifier> mods = EnumSet.noneOf(Modifier.class); // modifiers for the frame

	  Word hint = tokenContext.getHint();         // last (incomplete) word hint
	    WordSequence context = tokenContext.getContextWords();   // word context/history

	    // Preprocess the hint and context tokens
	    if (context == null || context.isEmpty()) {
	        // A missing or empty context is replaced by a single placeholder entry, so the context
	        // is never empty below.
	        context = new WordSequence(EmptySuggestion.instance);
	    }

	    // Check if case should be kept
	    if (keepWordCase) {
	        mods.add(Modifier.PRESERVE_CASE);
	    } else { // Convert the input to lowercase
	        if (hint != null) {
	            hint = new Word(hint.getImage().toLowerCase());
	        }
	        if (context != null && !context.isEmpty()) {
	            List<Word> lcTokens = new LinkedList<Word>();
	            for (Word token : context) {
	                lcTokens.add(new Word(token.getImage().toLowerCase()));
	            }
	            context = new WordSequence(lcTokens);
	        }
	    }

	    // Create context for the lowercase word (and uppercase if required)
	    List<ContextInfo> candidateList = new LinkedList<ContextInfo>();    
	    // With case kept, a non-empty hint yields two candidates, lowercase first and then
	    // capitalised: "hELLo" gives "hello" and "Hello". The length check guards ucArray[0].
	    if (keepWordCase && hint != null && hint.getImage().length() > 0) {
	        // Create lowercase hint
	    	Word lcHint = new Word(hint.getImage().toLowerCase());

	        // Create uppercase hint
	        char[] ucArray = lcHint.getImage().toCharArray();
	        ucArray[0] = Character.toUpperCase(ucArray[0]);
	        Word ucHint = new Word(new String(ucArray));

	        // Add lowercase context with token context
	        ContextInfo lcContext = predictWord(lcHint, context, needAutoCorrection, model,
	                tokenContext);
	        candidateList.add(lcContext);

	        // Add uppercase context with token context
	        ContextInfo ucContext = predictWord(ucHint, context, needAutoCorrection, model,
	                tokenContext);
	        candidateList.add(ucContext);
	    } else { // Create context for given hint.
	        ContextInfo context1 = predictWord(hint, context, needAutoCorrection, model,
	                tokenContext);
	        candidateList.add(context1);
	    }

	    // Check if hint is not longer than the minimum prefix length
	    if (hint == null || (hint.getImage().length() <= ConfigDefaults.getInstance().getMinPrefix())) {
	        mods.add(Modifier.SHORT_HINT);
	    }

	    // Confidence is enabled on every frame, whatever the hint.
	    mods.add(Modifier.USE_CONFIDENCE); // enable confidence usage by default

	    return new WordPrediction(context, candidateList, hint, null, null, mods, predictionLimit);
	}  

	/**
	 * Reports a TIMEOUT ValidationException only while predictionId is still the latest. A
	 * listener exception is logged and swallowed.
	 */
	protected final void onTimeout(long predictionId, PredictionListener callback){
		// if the callback is the latest one
		if(predictionId == predictionCounter.get()){
			try {
				callback.onPredictionException(this, predictionId, new ValidationException("TIMEOUT"));
			} catch (Exception e) {
				config.info("Callback has thrown an exception", e);
			}
			forcedTimeoutTask = null;
		}
	}
	
	public WordPrediction createFrameWithHints(Chronicle tokenContext,
			final TrieModel model, boolean keepWordCase, final int predictionLimit)
	{
		return createFrameWithHints(tokenContext, false, model, keepWordCase, predictionLimit);
	}
	  /**
	   * Create the autocompletion frame from the specified token context and configure
	   * it to account for hint keys, if they are present.
	   * 
	   * @param tokenContext token sequence to expand into prediction windows
	   * @param keepWordCase whether to keep full character case on the frame
	   * @param predictionLimit prediction limit for the frame
	   * 
	   * @return prediction frame to query the model with hints
	   */
	public WordPrediction createFrameWithHints(Chronicle tokenContext, boolean needAutoCorrection,
			final TrieModel model, boolean keepWordCase, final int predictionLimit) {
		
      // Both lists stay null when the context has no hint keys, and are set on the frame as null.
      List<char[]> hintKeysList = null;
      List fallbackList = null;		

      // Create an autocompletion frame
      WordPrediction frame = createFrame(tokenContext, needAutoCorrection, model, keepWordCase, predictionLimit);

      // Check if hint keys are present
      if (tokenContext.getHintKeys() != null) {
          // Add autocorrection modifier
          frame.getModifiers().add(Modifier.AUTO_CORRECTION);

          // Create hint key list
          if (keepWordCase) {
          	// The candidate keys keep their case only when the frame keeps case.
          	hintKeysList = keyboardLayout.getCandidates(tokenContext.getHintKeys());
          } else {
          	hintKeysList = keyboardLayout.getCandidates(tokenContext.getHintKeys().toLowerCase());
          }

          // If the hint key list does not consume the expected length of the
          // hint, clear it
          boolean clearHintKeysList = tokenContext.getHintEnd().length() > 0 || hintKeysList.size() != tokenContext.getHintStart().length();

      // If there's a mismatch between char[][] hintKeysList and hint, drop hint keys
      // this only happens if there are *wrong* characters in hint keys
          int hintIndex = 0;
          // The keys are dropped when the hint has an end part or when their count differs from
          // the length of hintStart; for example, hintStart "cat" needs exactly three positions.
          if (clearHintKeysList){
      	hintKeysList = new LinkedList<char[]>();  
              // Only for English is the list rebuilt from LetterMap, one entry per hint character.
              // Other languages keep it empty.
              if (LanguageManager.getInstance().getLanguage().equals("en") && tokenContext.getHint() != null) {
                  for(char c : tokenContext.getHint().getImage().toCharArray()){
                      hintKeysList.add(LetterMap.getInstance().lookup(c));
                  }
              }
              if(config.isLoggable() && hintKeysList.size() > 0 ){
                  config.info(hintKeysList.size() > 0 ? "using adjacent querty letters for hintKeysList"
                      : "clearing hintKeysList hintKeysList");
              }
          } else {
              // On this branch the sizes match, so charAt(hintIndex) stays in range. A single
              // position lacking the typed character, compared lowercased, empties the whole list.
              for(char[] keysForPos: hintKeysList) {
                  String hintStartLowerCase = (""+ tokenContext.getHintStart().charAt(hintIndex)).toLowerCase();
                  if (!String.valueOf(keysForPos).contains(hintStartLowerCase)) {
                      if(config.isLoggable()){
                          config.info("clearing hintKeysList due to erroneous character '" + tokenContext.getHintStart().charAt(hintIndex));
                      }
                      hintKeysList = new LinkedList<char[]>();
                      break;
                  }
                  hintIndex++;
              }

          }


          // Generate autocorrections based on hint key list
          fallbackList = keyboardLayout.generateCandidates(hintKeysList, keepWordCase);
      }

      // Add hint key information to the frame object
      frame.setHints(hintKeysList);
      frame.setFallbacks(fallbackList);

      return frame;
  }


}
