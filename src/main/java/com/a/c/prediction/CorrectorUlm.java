/*
 * Produces corrections drawn from the user's own language model. It keeps only words that the
 * installed language trie does not know, or knows with a frequency below 5000. doPredict builds
 * one frame from the user model and passes it first to correctionList, which queries, rates and
 * filters candidates through a TypoCorrector. The same frame then goes to hintConfidence, which
 * rates the single best suggestion to give the prediction's confidence. Both steps switch the
 * frame's mode before they query it. Unlike the trie-based corrector, only empty input leads to an
 * empty prediction.
 */
package com.a.c.prediction;

import com.client.AppLogger;
import com.client.NullLogger;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.WordSequence;
import com.welrorel.engine.scoring.Scorer;
import com.a.c.language.LanguageManager;
import com.a.c.language.user.UserLanguageManager;
import com.a.c.token.FrequencySuggestion;
import com.a.c.token.IndexedSuggestion;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;
import com.a.c.token.SuggestionRequest;
import com.a.c.token.WordPrediction;
import com.dranetro.resolver.TypoCorrector;
import com.welrorel.model.TrieModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CorrectorUlm extends BasePredictor {
  private static SourceModel correctorType = SourceModel.CORRECTOR_ULM;
  /**
   * Frequency in the installed trie at or above which a word counts as well known; 4999 is weak,
   * 5000 is not.
   */
  private static int frequencyThreshold = 5000;
  
  public CorrectorUlm(AppLogger logger, ExecutorService threadPool) {
    super(logger, threadPool);

    if (logger == null) config = new NullLogger();
    
    queryEngine = new SuggestionQuery(logger, UserLanguageManager.getInstance());
    // This corrector always builds its own TypoCorrector rather than taking a layout from the
    // caller.
    keyboardLayout = new TypoCorrector(logger, false);
    languageModel = new Scorer(logger);
  }
  
  /**
   * Returns 0 for hints shorter than two characters, when there are no suggestions, or when the
   * best suggestion is a well-known word of the installed trie. Otherwise it returns
   * languageModel.rate of that suggestion.
   */
  private int hintConfidence(WordPrediction currentWord) {
    int confidence = 0;
    
    if (currentWord.getHint() != null && currentWord.getHint().getImage().length() > 1) {
      currentWord.enableHintConfidence();
      List suggestionList = queryEngine.findSuggestions(currentWord);
      
      if (!suggestionList.isEmpty()) {
        FrequencySuggestion bestChoice = (FrequencySuggestion)suggestionList.get(0);
        int i = 0, sourceTable = bestChoice.getSourceTable();
        // Later entries are compared against the first entry's table; only a strictly higher
        // table replaces it.
        for(i = 1; i < suggestionList.size(); i++) {
          // Example: source tables 1, 2, 2 select the entry at index 1.
          if (((FrequencySuggestion)suggestionList.get(i)).getSourceTable() > sourceTable) {
            sourceTable = ((FrequencySuggestion)suggestionList.get(i)).getSourceTable();
            bestChoice = (FrequencySuggestion)suggestionList.get(i);
          }
        }

        boolean weakHint = true;
        
        TrieModel db = LanguageManager.getInstance().getPredictor();
        // The lookup goes from the letters index, to its weight used as a pointer into words, to
        // that entry's weight used as the frequency; -1 means the word is not in the trie.
        int localWordIndex = db.getLetters().findWord(bestChoice.getImage());
        
        if (localWordIndex != -1) {
          int wordPointer = db.getLetters().weight(localWordIndex);
          int frequency = db.getWords().weight(wordPointer);
          weakHint = frequency < frequencyThreshold; 
        }
        else {
          weakHint = false; // Unknown words can be replaced
        }
        
        // Unknown words are rated too, even though weakHint was set to false for them.
        if (localWordIndex == -1 || weakHint) {
          confidence = languageModel.rate(bestChoice);
        }
      }
      
      if (config.isLoggable()) {
        config.info("CORRECTOR-ULM hint: " + currentWord.getHint() + ", confidence=" + confidence);
      }
      
    }
    
    return confidence;
  }
  
  /**
   * Returns the filtered correction list for a non-empty hint, or an empty list otherwise.
   */
  private List correctionList(WordPrediction currentWord) {
    List autoCorrectionList = new LinkedList();
      
    // Only look for corrections on non-empty hints
    boolean autoCorrection = currentWord.getHint() != null && currentWord.getHint().getImage().length() > 0;
    if (autoCorrection) {
      currentWord.enableAutoCorrection();
      
      if (config.isLoggable()) {
        config.info("CORRECTOR-ULM autoCorrectionList (distance 0-100): " + currentWord.getFallbacks());
      }

      List suggestionList = queryEngine.findSuggestions(currentWord);
        
      if (config.isLoggable()) {
        config.info("CORRECTOR-ULM suggestionList: " + suggestionList);
      }
      
      // The check runs after the log call, so a null list is logged once before the exception.
      if (suggestionList == null) {
        throw new IllegalStateException("Null returned from wordQueryFilter");
      }
      
      // Keep only words that are unknown or weak in the local DB, each with its confidence
      List confidentCorrectionList = new ArrayList();
      Iterator it = suggestionList.iterator();
      while (it.hasNext()) {
        FrequencySuggestion word = (FrequencySuggestion)it.next();
        
        boolean weakHint = false;
    
        TrieModel db = LanguageManager.getInstance().getPredictor();
        
        int localWordIndex = db.getLetters().findWord(word.getImage());
        if (localWordIndex != -1) {
          int wordPointer = db.getLetters().weight(localWordIndex);
          int frequency = db.getWords().weight(wordPointer);
          weakHint = frequency < frequencyThreshold; 
        }
        
        if (config.isLoggable()) {
          String detail = "";
          if (localWordIndex == -1) detail = " not found";
          else detail = weakHint ? " is weak" : " found";
          config.info("CORRECTOR-ULM word: " + word.getImage() + detail + " in local DB");
        }
        
        // Only consider unknown words and weak hits
        if (localWordIndex == -1 || weakHint) {
          int confidence = languageModel.rate(word);
          // Each kept word carries its rating as the index that getCorrections receives.
          confidentCorrectionList.add(new IndexedSuggestion(word, confidence));
        }
      }
      
      if (config.isLoggable()) {
        config.info("CORRECTOR-ULM confidentCorrectionList: " + confidentCorrectionList);
      }
      // Only unknown or weak words reach the layout, together with the frame's hints.
      autoCorrectionList = keyboardLayout.getCorrections(confidentCorrectionList, currentWord.getHints());
      if (config.isLoggable()) {
        config.info("CORRECTOR-ULM Correction: " + autoCorrectionList);
      }
    }
    
    return autoCorrectionList;
  }
  
  /**
   * The prediction takes its suggestions from correctionList, tagged CORRECTOR_ULM, and its
   * confidence from hintConfidence.
   */
  @Override
  protected Prediction doPredict(SuggestionRequest currentInput, boolean hinted, long sequenceNumber) {
    List suggestions = new LinkedList();
      
    Prediction prediction;
      
    if (currentInput.isEmptyInput()) {
      prediction = new ScoredPrediction(0, "", "", suggestions, sequenceNumber, 0l);
    }
    else {
      WordPrediction currentWord = createFrameWithHints(currentInput.getChronicle(), UserLanguageManager.getInstance().getModel(), false, currentInput.getMaxResults());
      WordSequence context = currentInput.getChronicle().getContextWords();
      // correctionList runs before hintConfidence; each one sets its own mode on the shared frame
      // before it queries.
      List autoCorrectionList = correctionList(currentWord);
      int confValue = hintConfidence(currentWord);

      Iterator it = autoCorrectionList.iterator();
      while (it.hasNext()) {
        IndexedSuggestion word = (IndexedSuggestion)it.next();
        suggestions.add(new PsychicSuggestion(word.getImage(), word.getIndex(), correctorType));
      }
    
      if (config.isLoggable()) {
        if (suggestions.isEmpty()) {
          config.info("CORRECTOR-ULM SENDING: none");
        }
        else {
          config.info("CORRECTOR-ULM SENDING: " + suggestions.get(0));
        }
      }
      
      prediction = new ScoredPrediction(confValue, currentInput.getChronicle().getHintStart(), currentInput.getChronicle().getHintEnd(), suggestions, sequenceNumber, 0l);
    }
    
    return prediction;
  }
}
