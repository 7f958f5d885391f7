/*
 * Produces spelling corrections for the word being typed, using the installed language's trie and
 * the context words. doPredict builds a hinted frame and asks queryEngine for candidates. It ranks
 * them with languageModel against the context and filters them through
 * keyboardLayout.getCorrections. For English it also maps the hint and its fallbacks to homophone
 * table entries, scores each one in the hint's place with fitnessOf, and may put the best one in
 * front. fitnessOf turns the top ranking of a frame into a fitness through
 * keyboardLayout.nextIndex. All steps share the inherited config, queryEngine, languageModel and
 * keyboardLayout fields that the constructor sets up.
 */
package com.a.c.prediction;

import com.client.AppLogger;
import com.client.NullLogger;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.Word;
import com.app.client.model.WordSequence;
import com.wordengine.core.lexicon.HomophoneTable;
import com.welrorel.engine.scoring.Scorer;
import com.a.c.language.LanguageManager;
import com.a.c.token.Chronicle;
import com.a.c.token.ErrorSuggestion;
import com.a.c.token.IndexedSuggestion;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;
import com.a.c.token.SuggestionRequest;
import com.a.c.token.WordPrediction;
import com.dranetro.resolver.Corrector;
import com.dranetro.resolver.TypoCorrector;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CorrectorLm extends BasePredictor {
  /**
   * Source tag attached to every PsychicSuggestion this corrector returns.
   */
  private static SourceModel correctorType = SourceModel.CORRECTOR_LM;
  /**
   * Distance that rankCandidates passes to fitnessOf when scoring homophone candidates; doPredict
   * passes 100 instead when scoring the typed word itself.
   */
  private static int maxDistance = 85;
  
  public CorrectorLm(Corrector layout, AppLogger logger, ExecutorService threadPool) {
    super(layout, logger, threadPool);
    
    // With no logger, config becomes a NullLogger, and every later logging call in this class goes
    // through it.
    if (logger == null) config = new NullLogger();

    queryEngine = new SuggestionQuery(logger);
    languageModel = new Scorer(logger);
  }
  
  /**
   * Returns 0 unless the hint has two or more characters, is not a key of the primary homophone
   * table and yields at least one suggestion. Otherwise it switches the frame with
   * enableHintConfidence, ranks the suggestions against the frame's own words, and uses the index
   * of the top-ranked entry as the confidence. The call changes the mode of currentWord, so
   * callers that reuse the frame see that change.
   */
  private int fitnessOf(WordPrediction currentWord, int distance) {
    int fitness = 0;
    Word currentHint = currentWord.getHint();
    
    // Skip single-letter hints and homophones
    if (currentHint != null && currentHint.getImage().length() > 1 && !HomophoneTable.getPrimary().containsKey(currentHint.getImage())) {
      currentWord.enableHintConfidence();
      
      List suggestionList = queryEngine.findSuggestions(currentWord);
      if (!suggestionList.isEmpty()) {
        List confidentCorrectionList = languageModel.rankAll(suggestionList, currentWord.getWords());
        int confidence = 0;
        if (!confidentCorrectionList.isEmpty()) {
          // Confidence stays 0 when ranking returns nothing, so a two-letter hint then always ends
          // with fitness 0.
          confidence = ((IndexedSuggestion)confidentCorrectionList.get(0)).getIndex();
        }

        // Map proximity and confidence only for longer hints or high confidence
        if (currentHint.getImage().length() > 2 || (confidence > 1800)) {
          fitness = keyboardLayout.nextIndex(distance, confidence);
        }
        
        if (config.isLoggable()) {
          config.info(logPrefix() + " mapFitnessToProximityAndConfidence: " + currentHint + " distance=" + distance + " confidence=" + confidence + " fitness=" + fitness);
        }
          
        // This second line is logged only when the layout is a TypoCorrector.
        if (config.isLoggable() && keyboardLayout instanceof TypoCorrector) {
          config.info(logPrefix() + " hint: " + currentWord.getHint() + ", fitness=" + fitness);
        }
      }
    }
    
    return fitness;
  }
  
  /**
   * Log tag built from the layout's name; a layout named X gives "CORRECTOR-X-LM".
   */
  private String logPrefix() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("CORRECTOR-").append(keyboardLayout.getName()).append("-LM");
    return buffer.toString();
  }
  
  /**
   * Scores each candidate word in the typed word's place and returns a list with only the best one
   * and its fitness, or an empty list when there are no candidates.
   */
  private List rankCandidates(Chronicle contextualCommittedInput, boolean isTypoCorrectorQuery, List candidates, int limit) {
    List suggestions = new LinkedList();
    
    if (candidates.size() > 0) {
      int fitness = 0;
      String bestCandidate = null;
      Iterator it = candidates.iterator();
      while (it.hasNext()) {
        String candidate = (String)it.next();

        // Each candidate gets a fresh Chronicle with the committed context and the same hint span,
        // so only the hint differs between the scored frames.
        Chronicle candidateInput = new Chronicle(contextualCommittedInput.getContextWords(), null, contextualCommittedInput.getHintStart(), contextualCommittedInput.getHintEnd(), null, null);
        candidateInput.setHint(new Word(candidate));
        WordPrediction candidatePrediction = createFrameWithHints(candidateInput, LanguageManager.getInstance().getPredictor(), isTypoCorrectorQuery, limit);
        int thisConfidence = fitnessOf(candidatePrediction, maxDistance);
        
        // Because the test is >= and fitness starts at 0, ties go to the later candidate and a
        // candidate is chosen even when all of them score 0; fitnesses 300, 0, 300 pick the third
        // with 300.
        if (thisConfidence >= fitness) {
          fitness = thisConfidence;
          bestCandidate = candidate;
        }
      }
      
      suggestions.add(new IndexedSuggestion(new Word(bestCandidate), fitness));
    }
    
    return suggestions;
  }
  
  /**
   * Gathers the raw strings to check for homophones: first the hint image if it is non-empty, then
   * the image of every fallback in order. Duplicates are kept.
   */
  private static List collectWords(WordPrediction currentWord, Word currentHint) {
    List candidates = new LinkedList();
    if (currentHint != null && currentHint.getImage().length() > 0) {
      candidates.add(currentHint.getImage());
    }
    
    if (currentWord.getFallbacks() != null) {
      Iterator it = currentWord.getFallbacks().iterator();
      while (it.hasNext()) {
        ErrorSuggestion candidate = (ErrorSuggestion)it.next();
        candidates.add(candidate.getImage());
      }
    }
    
    return candidates;
  }
  
  /**
   * For each candidate, appends to responseList the first match of its lower-cased form, trying
   * the primary, secondary, tertiary, quaternary and then quinary homophone tables. A candidate
   * with no match adds nothing but is still logged, with null as its homophone.
   */
  private void lookupHomophones(List candidates, List responseList) {
    Iterator candidateIt = candidates.iterator();
    while (candidateIt.hasNext()) {
      String candidate = (String)candidateIt.next();

      String homophone = null;
      String candidateKey = candidate.toLowerCase();
      homophone = (String) HomophoneTable.getPrimary().get(candidateKey);
      if (homophone == null) {
        homophone = (String) HomophoneTable.getSecondary().get(candidateKey);
        if (homophone == null) {
          homophone = (String) HomophoneTable.getTertiary().get(candidateKey);
          if (homophone == null) {
            homophone = (String) HomophoneTable.getQuaternary().get(candidateKey);
            if (homophone == null) {
              homophone = (String) HomophoneTable.getQuinary().get(candidateKey);
            }
          }
        }
      }

      if (homophone != null) {
        responseList.add(homophone);
      }

      if (config.isLoggable()) {
        config.info(logPrefix() + " checking misspellings & homophones " + candidate + " --> " + homophone);
      }
    }
  }
  
  /**
   * Empty input, or a prioritized language that is not supported, gives an empty prediction with
   * confidence 0 and empty hint bounds. Otherwise the result holds corrections tagged CORRECTOR_LM
   * with the chronicle's hint span. Its confidence is the typed word's own fitness for a
   * TypoCorrector layout and 0 for any other layout.
   */
  @Override
  protected Prediction doPredict(SuggestionRequest currentInput, boolean hinted, long sequenceNumber) {
    List suggestions = new LinkedList();
      
    boolean invalid = false;
      
    if (currentInput.isEmptyInput()) {
      if (config.isLoggable()) {
        config.info(logPrefix() + " SENDING: [], empty passage");
      }
        
      invalid = true;
    }
    else if (!LanguageManager.getInstance().isSupported() && LanguageManager.getInstance().isPrioritized()) {
      if (config.isLoggable()) {
        config.info(logPrefix() + " SENDING: [], language pack for " + LanguageManager.getInstance().getLanguage() + " is available but is not installed ");
      }
            
      invalid = true;
    }
    
    Prediction prediction;
    if (invalid) prediction = new ScoredPrediction(0, "", "", suggestions, sequenceNumber, 0l);
    else {
      long start = System.currentTimeMillis();
  
      // The frame is built from the installed language's predictor trie and uses the request's
      // result limit.
      WordPrediction currentWord = createFrameWithHints(currentInput.getChronicle(), true, LanguageManager.getInstance().getPredictor(), false, currentInput.getMaxResults());
      
      WordSequence context = currentInput.getChronicle().getContextWords();

      List autoCorrectionList = new LinkedList();
      // Only look for corrections on non-empty hints
      boolean autoCorrection = currentWord.getHint() != null && currentWord.getHint().getImage().length() > 0;
      if (autoCorrection) {
        currentWord.enableAutoCorrection();
        if (config.isLoggable()) {
          config.info(logPrefix() + " autoCorrectionList (distance 0-100): " + currentWord.getFallbacks());
        }

        List suggestionList = queryEngine.findSuggestions(currentWord);
        if (suggestionList == null) {
          // A null list is treated as an error, not as "no suggestions".
          throw new IllegalStateException("Null returned from wordQueryFilter");
        }

        if (config.isLoggable()) {
          config.info(logPrefix() + " suggestionList: " + suggestionList);
        }

        List confidentCorrectionList = languageModel.rankAll(suggestionList, context);
        if (config.isLoggable()) {
          config.info(logPrefix() + " sortedConfidentCorrectionList: " + confidentCorrectionList);
        }
  
        // The ranked suggestions and the frame's hints go to the layout, which produces the final
        // correction list.
        autoCorrectionList = keyboardLayout.getCorrections(confidentCorrectionList, currentWord.getHints());
        if (config.isLoggable()) {
          config.info(logPrefix() + " autoCorrectionList: " + autoCorrectionList);
        }  
      }

      List responseWords = new LinkedList();

      // Context directed spelling for English
      List typoCorrectedResults = new LinkedList();
      Chronicle contextualCommittedInput = currentInput.getChronicle();
      // Homophones
      if (LanguageManager.getInstance().getLanguage().equals("en")) {
        List candidates = new LinkedList();
        Word word = currentWord.getHint();
        int limit = currentWord.getLimit();

        lookupHomophones(collectWords(currentWord, word), candidates);
        // The result holds at most one suggestion, the best-scoring homophone.
        typoCorrectedResults = rankCandidates(contextualCommittedInput, false, candidates, limit);
      }

      responseWords.addAll(typoCorrectedResults);
      // Compare the corrected best response vs the right spelling of the homophones
      if (!responseWords.isEmpty() && (autoCorrectionList.isEmpty() || ((IndexedSuggestion)responseWords.get(0)).getIndex() > ((IndexedSuggestion)autoCorrectionList.get(0)).getIndex())) {
        autoCorrectionList.addAll(0, responseWords);
      }

      int confidence = 0;
      if (keyboardLayout instanceof TypoCorrector) {
        // This runs after the correction query and switches currentWord to hint-confidence mode,
        // so it comes last.
        confidence = fitnessOf(currentWord, 100);
      }

      Iterator it = autoCorrectionList.iterator();
      while (it.hasNext()) {
        IndexedSuggestion word = (IndexedSuggestion)it.next();
        // Every correction keeps its index as its score.
        suggestions.add(new PsychicSuggestion(word.getImage(), word.getIndex(), correctorType));
      }
        
      if (config.isLoggable()) {
        // The elapsed time is computed only for the log line.
        long finish = System.currentTimeMillis();
        long duration = finish - start;

        if (suggestions.isEmpty()) {
          config.info(logPrefix() + " SENDING: [] in " + duration + " milliseconds");
        }
        else {
          config.info(logPrefix() + " SENDING: " + suggestions.get(0) + " in " + duration + " milliseconds");
        }
      }
      
      prediction = new ScoredPrediction(confidence, currentInput.getChronicle().getHintStart(), currentInput.getChronicle().getHintEnd(), suggestions, sequenceNumber, 0l);
    }
    
    return prediction;
  }
}
