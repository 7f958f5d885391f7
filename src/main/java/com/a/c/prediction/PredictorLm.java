/*
 * Predicts completions from the installed language trie. Empty input returns the trie's canned
 * words with falling scores. A prioritized but unsupported language returns nothing. Otherwise the
 * frame is put in auto-completion mode, queried, ranked against the context words by languageModel
 * and cut to the frame's limit. Every result is tagged PREDICTOR_LM, and the prediction's own
 * confidence is always 0.
 */
package com.a.c.prediction;

import com.client.AppLogger;
import com.client.NullLogger;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.WordSequence;
import com.welrorel.model.TrieModel;
import com.welrorel.engine.scoring.Scorer;
import com.a.c.language.LanguageManager;
import com.a.c.token.IndexedSuggestion;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;
import com.a.c.token.SuggestionRequest;
import com.a.c.token.WordPrediction;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PredictorLm extends BasePredictor {
  private static SourceModel predictorType = SourceModel.PREDICTOR_LM;
  
  public PredictorLm(AppLogger logger, ExecutorService threadPool) {
    super(logger, threadPool);
    
    if (logger == null) config = new NullLogger();
    queryEngine = new SuggestionQuery(logger);
    languageModel = new Scorer(logger);
  }
  
  @Override
  public Prediction doPredict(SuggestionRequest currentInput, boolean hinted, long sequenceNumber) {
    List suggestions = new LinkedList();
      
    Prediction prediction;

    if (currentInput.isEmptyInput()) {
      TrieModel model = LanguageManager.getInstance().getPredictor();
      List defaults = model.getOptions().getCannedWords();
      // When the trie has no canned list, the empty-input result has no suggestions.
      if (defaults != null) {
        for (int i=0; i<defaults.size(); i++) {
          // The score is 5 minus the position, with 1 as the floor: positions 0 to 4 get 5, 4, 3,
          // 2, 1, and every later word gets 1.
          suggestions.add(new PsychicSuggestion((String)defaults.get(i), Math.max(1, 5-i), predictorType));
        }
      }

      if (config.isLoggable()) {
        config.info("PREDICTOR-LM SENDING: " + suggestions + ", empty passage");
      }

      prediction = new ScoredPrediction(0, "", "", suggestions, sequenceNumber, 0l);
    }
    else if (!LanguageManager.getInstance().isSupported() && LanguageManager.getInstance().isPrioritized()) {
      if (config.isLoggable()) {
        config.info("PREDICTOR-LM SENDING: [], language pack for " + LanguageManager.getInstance().getLanguage() + " is available but is not installed");
      }

      prediction = new ScoredPrediction(0, "", "", suggestions, sequenceNumber, 0l);
    }
    else {
      // Predictor suggestions
      WordPrediction currentWord = createFrame(currentInput.getChronicle(), true, LanguageManager.getInstance().getPredictor(), false, currentInput.getMaxResults());
      WordSequence context = currentInput.getChronicle().getContextWords();
        
      currentWord.enableAutoCompletion();
      List suggestionList = queryEngine.findSuggestions(currentWord);
      List predictionConfidence = languageModel.rankAll(suggestionList, context);

      if (config.isLoggable()) {
        config.info("PREDICTOR-LM PredictionList (fitness 0-12000): " + predictionConfidence);
      }

      int limit = currentWord.getLimit();
      if (predictionConfidence.size() > limit) {
        // Trims the ranked list in place through a subList view; 8 ranked words with a limit of 5
        // keep the first 5.
        predictionConfidence.subList(limit, predictionConfidence.size()).clear();
      }
    
      if (config.isLoggable()) {
        config.info("PREDICTOR-LM PredictionList: " + predictionConfidence);
      }
      
      Iterator it = predictionConfidence.iterator();
      while (it.hasNext()) {
        IndexedSuggestion word = (IndexedSuggestion)it.next();
        
        suggestions.add(new PsychicSuggestion(word.getImage(), word.getIndex(), predictorType));
      }

      if (config.isLoggable()) {
        config.info("PREDICTOR-LM SENDING: " + suggestions);
      }

      // The confidence is fixed at 0; only the hint bounds come from the request.
      prediction = new ScoredPrediction(0, currentInput.getChronicle().getHintStart(), currentInput.getChronicle().getHintEnd(), suggestions, sequenceNumber, 0l);
    }
    
    return prediction;
  }
}
