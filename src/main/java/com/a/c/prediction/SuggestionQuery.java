package com.a.c.prediction;

import com.a.c.language.LanguageManager;
import com.a.c.language.user.UserModelSource;
import com.a.c.token.ErrorSuggestion;
import com.a.c.token.FrequencySuggestion;
import com.a.c.token.WordPrediction;
import com.app.language.ContextInfo;
import com.app.language.LanguageSpecifics;
import com.app.language.Prediction;
import com.app.language.WordData;
import com.client.AppLogger;
import com.client.crypto.CertRsaEncryptor;
import com.welrorel.config.ConfigDefaults;
import com.welrorel.model.TrieModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Suggestion retrieval engine uses statistical language models to produce
 * list of suggestions for the specified prediction frame.
 *
 */
public final class SuggestionQuery {

  /**
   * Logger for query diagnostics
   */
    private AppLogger config;

    /**
     * Optional model provider for overriding the default model
     */
    private UserModelSource modelProvider;

    public SuggestionQuery(AppLogger config) {
        this(config, null);
    }

    /**
     * Constructs a new suggestion query engine using the specified information.
     * 
     * @param config logger
     * @param modelProvider optional model provider
     */
    public SuggestionQuery(AppLogger config, UserModelSource modelProvider) {
        this.config = config;
        this.modelProvider = modelProvider;
    }

    // Toolkit token type to model basic token type convertor
    private static List convertToModelTokens(List erroneousTokens) {
    	List candidateList = new ArrayList(0);
        if (erroneousTokens != null) {
        	candidateList = new ArrayList(erroneousTokens.size());
            for (Iterator i = erroneousTokens.iterator(); i.hasNext();) {
                ErrorSuggestion t = (ErrorSuggestion) i.next();

                WordData m = new WordData();
                m.word    = t.getImage();
                m.count = t.getErrorCount();

                candidateList.add(m);
            }
        }

        return candidateList;
    }

  /**
   * Extract useful words from the query result and translate them to
   * Toolkit predictions.
   */
    private List filterSuggestions(List candidates, String punctuation) {
    	// Single punctuation characters and "@@cm@@" survive only from table minWordLength-1, the
    	// latter as ",". Every other word starting with "@" is dropped. With delimiters ".?!", a
    	// "?" from any other table is removed.
    	List suggestionList = new ArrayList(0);
        if (candidates != null) {
        	suggestionList = new ArrayList(candidates.size());
            for (Iterator i = candidates.iterator(); i.hasNext(); ) {
                Prediction p = (Prediction) i.next();

                // filter delimiter-only strings
                boolean filtered = false;
              String str = p.word;
              if(str != null && (str.length()==1)){
                  // A null or empty punctuation string turns the punctuation filter off.
                  if(punctuation != null && punctuation.length() != 0){
                      if(punctuation.indexOf(str.charAt(0)) != -1){
                          filtered = true;
                      }
                  }
              }

              if(filtered){
                  if(p.depth == ConfigDefaults.getInstance().getMinWordLength()-1){
                  	suggestionList.add(new FrequencySuggestion(p.word, p.depth, p.weight));
                  }
              }else if(p.word.equals("@@cm@@")){
                  // If the query result contains the dummy code comma, also add a comma to results
                  if(p.depth  == ConfigDefaults.getInstance().getMinWordLength()-1){
                  	suggestionList.add(new FrequencySuggestion(",", p.depth, p.weight));
                  }
              }else if (!p.word.startsWith("@")) {
                  // If the query result does not start with at, add it
                  // to the results. Otherwise skip it, since it is not
                  // a real word.
              	suggestionList.add(new FrequencySuggestion(p.word, p.depth, p.weight));
                
              }
            }
        }

        return suggestionList;
    }

  /**
   * Evaluates whether this suggestion is likely to be a misspelled word by comparing
   * against already considered predictions.
   */
    private boolean isProbablyMisspelled(final FrequencySuggestion word, final Set usedPredictions){
        // A one-letter word counts as misspelled only when the same word from the same table was
        // already considered.
        if ( word.getImage().length() == 1){
            return usedPredictions.contains(new SuggestionKey(this, word));
        } else {
            // collect the predictions of the same type
            List completions = new LinkedList();
            for(Iterator i = usedPredictions.iterator(); i.hasNext();){
            	SuggestionKey p = (SuggestionKey)i.next();
                if(p.getType() == word.getSourceTable()){
                    completions.add(p);
                }
            }
            if(completions.size() == 0){
                return false;
            }else{
                SuggestionKey bestScoringWord = null;
                Iterator iterator = completions.iterator();
                while(iterator.hasNext()){
                    SuggestionKey nextSuggestionKey = (SuggestionKey)iterator.next();
                    
                  // keep the earlier key unless the next one scores higher
                  if ((bestScoringWord != null) && (nextSuggestionKey.getScore() <= bestScoringWord.getScore())) {
                      nextSuggestionKey = bestScoringWord;
                  }
                    
                    bestScoringWord = nextSuggestionKey;
                }
                
                // Indexed by source table, so tables must lie in 0..5; a higher table throws
                // ArrayIndexOutOfBoundsException. Example: table 2, frequency 50, best score 80
                // gives 50 + 30 = 80 <= 80, so the word fails if it is within edit distance 1 of
                // the best word.
                double[] threshold = new double[] {40, 35, 30, 25, 20, 15};
                // the best scoring word outscores this one by at least the threshold
                boolean failed =
                    word.getFrequency() + threshold[word.getSourceTable()] <= bestScoringWord.getScore();

                // and it is within an edit distance of <= 1
                int distance = CertRsaEncryptor.editDistance(bestScoringWord.getWord(), word.getImage());
                
                return failed && distance <= 1;
            }
        }
    }

  /**
   * Query the provided model for suggestions
   */
    private List queryModel(final WordPrediction frame) {
    	List predictedStrings = new LinkedList();

        TrieModel languageModel;
        // informal punctuation delimiters
        String delimiters = null;
        // Delimiters fall back to ".?!" only for the LanguageManager model. With a modelProvider
        // they stay null and no punctuation is filtered.
        if(modelProvider == null){
        	languageModel = LanguageManager.getInstance().getPredictor();
            if(languageModel == null){
                delimiters = ".?!";
            } else {
                LanguageSpecifics modelConfig = languageModel.getOptions();
                if(modelConfig == null){
                    delimiters = ".?!";
                } else {
                    delimiters = modelConfig.getPunctuation();
                    if(delimiters == null || delimiters.length() == 0){
                        delimiters = ".?!";
                    }
                }
            }
        }else{
        	languageModel = modelProvider.getModel();
        }

        if (languageModel == null) {
            config.info("QUERY: languageModel is null");
        } else {
            // Check whether autocorrection is being used
            if (frame.isHintConfidence()) {
                for(Iterator i = frame.getCandidates().iterator(); i.hasNext();){
                	ContextInfo candidate = (ContextInfo)i.next();
                	predictedStrings.addAll(filterSuggestions(languageModel.toPredictions(candidate), delimiters));
                }
                
            } else if (frame.isAutoCorrection()) {
            	List fallbackTokens = convertToModelTokens(frame.getFallbacks());
                // Without fallback tokens the autocorrection query yields nothing.
                if (!fallbackTokens.isEmpty()){
                	for(Iterator i = frame.getCandidates().iterator(); i.hasNext();){
                    	ContextInfo candidate = (ContextInfo)i.next();
                    	predictedStrings.addAll(filterSuggestions(languageModel.expandTokens(candidate, fallbackTokens), delimiters));
                    }
                } 
            } else if(frame.isAutoCompletion()){
            	for (Iterator i = frame.getCandidates().iterator(); i.hasNext();) {
            		ContextInfo candidate = (ContextInfo) i.next();
            		List suffix = new ArrayList(0);
            		// A candidate with a hint prefix asks for completions of it, and one without
            		// asks for next-word predictions. Each is capped by the frame capacity per
            		// candidate.
            		if (candidate != null && candidate.hintString != null && candidate.hintString.length() > 0) {
                        suffix = new ArrayList(1);
            			WordData token = new WordData();
            			token.word = candidate.hintString;
            			token.count = candidate.hintPrefixIndex;
            			suffix.add(token);
            		}
            		if (!suffix.isEmpty()) {
                        predictedStrings.addAll(filterSuggestions(languageModel.getCompletions(candidate, suffix, frame.getCapacity()), delimiters));
                    } else {
                        predictedStrings.addAll(filterSuggestions(languageModel.nextPredictions(candidate, frame.getCapacity()), delimiters));
            		}
            	}
            }

            if(config.isLoggable()){
                String logMsg = null;
                if (frame.isHintConfidence()) {
                    logMsg = "QUERY for hint: ";
                }else if(frame.isAutoCorrection()) {
                    logMsg = "QUERY for correction: ";
                } else if (frame.isAutoCompletion()) {
                    logMsg = "QUERY for prediction: ";
                }

                if(predictedStrings.size() == 0){
                    config.info(logMsg + "none");
                }else{
                	for (Iterator i = predictedStrings.iterator(); i.hasNext(); ) {
                		FrequencySuggestion s = (FrequencySuggestion) i.next();
                        config.info(logMsg + s);
                    }
                }
            }
        }
        return predictedStrings;
    }

  /**
   * Returns the filtered suggestions for the specified prediction frame.
   */
    public final List findSuggestions(WordPrediction frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Prediction frame cannot be null");
        }

        if (config.isLoggable()) {
            config.info("QUERY prediction frame: " + frame);
        }

        // Create a list of previously considered predictions
        List finalSuggestions = new LinkedList();
        Set usedPredictions = new HashSet();

        ConfigDefaults.getInstance().getMinWordLength();

      // Query the individual models
      List queryResult = queryModel(frame);

      // Iterate over the resulting predictions
        for(Iterator iterator = queryResult.iterator(); iterator.hasNext();){
        	// Each suggestion is recorded in usedPredictions when first judged, so later copies
        	// with the same word and table are rejected. The misspelling check compares against
        	// every considered key, accepted or not.
        	FrequencySuggestion suggestion = (FrequencySuggestion) iterator.next();

            // Check if the input is not case sensitive
            if (!frame.isPreserveCase()) {
                String cfWord = (suggestion.getImage()).toLowerCase();
                suggestion =
                   new FrequencySuggestion(cfWord, suggestion.getSourceTable(), suggestion.getFrequency());
            }
            // If there are no suggestions yet the initial check is
            // whether this prediction is a hint or not to prevent an
            // empty suggestion box
            if (finalSuggestions.isEmpty()) {
                // If it is not the hint, simply add it and do nothing else
                // thereafter
                if (!suggestion.equals(frame.getHint())) {
                    // if it is not the hint, put it in the final list and immediately accept
                    if (config.isLoggable()) {
                        config.info("QUERY result " + suggestion
                                + " accepted: no suggestions yet");
                    }
                    // While the list is empty, any suggestion other than the hint is accepted at
                    // once. The hint is accepted only when the frame has hint confidence;
                    // otherwise it is merely recorded as considered.
                    usedPredictions.add(new SuggestionKey(this, suggestion));
                    finalSuggestions.add(suggestion);
                    continue;
                }

                // Otherwise, check whether confidence is OK
                else if (frame.isHintConfidence()) {
                    if (config.isLoggable()) {
                        config.info("QUERY result " + suggestion
                            + " accepted: no suggestions yet and this is the hint");
                    }
                    usedPredictions.add(new SuggestionKey(this, suggestion));
                    finalSuggestions.add(suggestion);
                    continue;
                }
                // If not, reject it and do nothing else thereafter
                else {
                    // if it is the hint but does not have confidence put it to considered
                    if (config.isLoggable()) {
                        config.info("QUERY result " + suggestion
                                + " rejected: no suggestions yet but this is the hint");
                    }
                    usedPredictions.add(new SuggestionKey(this, suggestion));
                    continue;
                }
            }
            // If there already are suggestions, check if the current
            // suggestion has already been considered, rejecting it if
            // it was
            else if (finalSuggestions.contains(suggestion)) {
                // if it has been considered
                if (usedPredictions.contains(new SuggestionKey(this, suggestion))){
                    if (config.isLoggable()) {
                        config.info("QUERY result " + suggestion + " rejected: already accepted");
                    }
                    usedPredictions.add(new SuggestionKey(this, suggestion));
                    continue;
                }
                // if it has not been considered
                if (config.isLoggable()) {
                    config.info("QUERY result " + suggestion + " accepted: different table");
                }
                // An equal suggestion already in the list is still added when its word and table
                // pair has not been seen, that is, when it came from another table.
                usedPredictions.add(new SuggestionKey(this, suggestion));
                finalSuggestions.add(suggestion);
                continue;
            }
            // If there already are suggestions, check if the current
            // suggestion has already been considered, rejecting it if
            // it was
            else if (usedPredictions.contains(new SuggestionKey(this, suggestion))) {
                // if it has been considered
                if (config.isLoggable()) {
                    config.info("QUERY result " + suggestion + " rejected: already considered");
                }
                continue;
            }
            // if it has not been considered
            else {
                // Check if it is the hint and reject it if it is

                if (suggestion.equals(frame.getHint())){
                    if (config.isLoggable()) {
                        config.info("QUERY result " + suggestion + " rejected: word is the hint");
                    }
                    usedPredictions.add(new SuggestionKey(this, suggestion));
                    continue;
                }


                    // Only suggestions that are new to usedPredictions and are not the hint reach
                    // the misspelling check.
                    boolean misspelled = isProbablyMisspelled(suggestion, usedPredictions);
                    if(misspelled){
                        // reject it and mark as considered
                        if (config.isLoggable()) {
                            config.info("QUERY result " + suggestion + " rejected: probably misspelled");
                        }
                        usedPredictions.add(new SuggestionKey(this, suggestion));
                    } else{
                        // mark as considered and accept
                        if(config.isLoggable()){config.info("QUERY result " + suggestion + " accepted: passed all tests");}
                        usedPredictions.add(new SuggestionKey(this, suggestion));
                        finalSuggestions.add(suggestion);
                    }
            }
        }

        if (config.isLoggable()) {
            config.info("QUERY finalSuggestions: " + finalSuggestions);
        }

      return finalSuggestions;
  }
}
