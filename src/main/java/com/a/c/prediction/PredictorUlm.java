/*
 * Predicts completions from a user language model and, while no hint is being typed, teaches that
 * model the latest context words. doPredict builds a frame from modelSource's model and may call
 * learnFromContext before predictWords. predictWords queries the frame in auto-completion mode,
 * drops partial e-mail completions with pruneEmailFragments, and scores each word. Most words are
 * scored from fixed tables over source table, capitalisation and user frequency. When useLocalDb
 * is set, words found in the installed trie are scored instead by the language model plus a
 * frequency boost, capped at 12000. The prediction's own confidence is always 0.
 */
package com.a.c.prediction;

import com.client.AppLogger;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.Word;
import com.app.client.model.WordSequence;
import com.dorleza.client.prediction.Blacklist;
import com.welrorel.config.ConfigDefaults;
import com.welrorel.engine.scoring.Scorer;
import com.a.c.language.LanguageManager;
import com.a.c.language.user.UserLanguageManager;
import com.a.c.language.user.UserModelSource;
import com.a.c.token.Chronicle;
import com.a.c.token.FrequencySuggestion;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;
import com.a.c.token.SuggestionRequest;
import com.a.c.token.WordPrediction;
import com.app.language.NamedItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class PredictorUlm extends BasePredictor {
  private static SourceModel predictorType = SourceModel.PREDICTOR_ULM;
  /**
   * Learning also needs modelSource.isReady() to be true.
   */
  private boolean learningEnabled = true;
  /**
   * When false, every word is scored from the fixed tables and the installed trie is not
   * consulted.
   */
  private boolean useLocalDb;
  private UserModelSource modelSource;
  
  public PredictorUlm(AppLogger logger, boolean useLocalDb, ExecutorService threadPool) {
    // Uses the UserLanguageManager singleton as the model source.
    this(logger, useLocalDb, threadPool, UserLanguageManager.getInstance());
  }
  
  public PredictorUlm(AppLogger logger, boolean useLocalDb, ExecutorService threadPool, UserModelSource modelSource) {
    super(logger, threadPool);

    this.modelSource = modelSource;
    this.useLocalDb = useLocalDb;
    queryEngine = new SuggestionQuery(logger, modelSource);
    languageModel = new Scorer(logger);
  }
  
  private List predictWords(WordPrediction currentWord) {
    currentWord.enableAutoCompletion();
    List suggestionList = queryEngine.findSuggestions(currentWord);
    if (suggestionList == null) {
      throw new IllegalStateException("PREDICTOR-ULM: null returned from wordQueryFilter");
    }

    // Remove partial e-mail completions
    pruneEmailFragments(suggestionList);
      
    List predictionConfidence = new ArrayList(suggestionList.size());

    Iterator it = suggestionList.iterator();
    while (it.hasNext()) {
      FrequencySuggestion word = (FrequencySuggestion)it.next();
      // A suggestion is scored only if contains reports that it is not already in the output list.
      if (!predictionConfidence.contains(word)) {
        int confidence = 0;
        
        int realIndex = -1;
        if (useLocalDb) {
          realIndex = LanguageManager.getInstance().getPredictor().getLetters().findWord(word.getImage());
        }

        if (realIndex == -1) {
          // Score by source table, capitalisation and frequency
          int sourceTable = word.getSourceTable();
          long freq = word.getFrequency();
          // charAt(0) requires every suggestion image to be non-empty.
          boolean upperCase = Character.isUpperCase(word.getImage().charAt(0));
          int score = 0;
          // Example: table 2, lowercase, frequency 5 gives 92, so confidence 9200; table 1,
          // capitalised, frequency 3 gives 105, so 10500. Any table other than 0, 1 or 2, or a
          // lowercase word with frequency 0, gives 0.
          if (sourceTable == 2) {
            if (upperCase) score = freq >= 4 ? 118 : freq >= 3 ? 112 : freq >= 2 ? 107 : 83;
            else if (freq >= 8) score = 118;
            else if (freq >= 7) score = 112;
            else if (freq >= 6) score = 106;
            else if (freq >= 5) score = 92;
            else if (freq >= 4) score = 73;
            else if (freq >= 3) score = 63;
            else if (freq >= 2) score = 54;
            else if (freq >= 1) score = 45;
          }
          else if (sourceTable == 1) {
            if (upperCase) score = freq >= 4 ? 113 : freq >= 3 ? 105 : freq >= 2 ? 93 : 83;
            else if (freq >= 8) score = 113;
            else if (freq >= 7) score = 103;
            else if (freq >= 6) score = 93;
            else if (freq >= 5) score = 83;
            else if (freq >= 4) score = 73;
            else if (freq >= 3) score = 64;
            else if (freq >= 2) score = 54;
            else if (freq >= 1) score = 45;
          }
          else if (sourceTable == 0) {
            if (upperCase) score = 43;
            else if (freq >= 5) score = 43;
            else if (freq >= 4) score = 37;
            else if (freq >= 3) score = 26;
            else if (freq >= 2) score = 18;
            else if (freq >= 1) score = 12;
          }
          // Table scores are scaled by 100, so the highest, 118, becomes 11800.
          confidence = score * 100;
        }
        else {
          int wordPointer = LanguageManager.getInstance().getPredictor().getLetters().weight(realIndex);
          int freqInKb = LanguageManager.getInstance().getPredictor().getWords().weight(wordPointer);
          // The word is wrapped again with the installed trie's weight for it, so scoreOf scores
          // it with that weight.
          FrequencySuggestion freqSugg = new FrequencySuggestion(word.getImage(), 1, freqInKb);
          
          confidence = (int)Math.round(1.0 * languageModel.scoreOf(freqSugg));
          
          int boost = 0;
          
          long freq = word.getFrequency();
          // The boost comes from the user-model frequency: 6 or more gives 99, falling to 10 for 1
          // or less, and is then multiplied by 100.
          if (freq >= 6) boost = 99;
          else if (freq >= 5) boost = 72;
          else if (freq >= 4) boost = 56;
          else if (freq >= 3) boost = 42;
          else if (freq >= 2) boost = 28;
          else boost = 10;
          
          boost = boost * 100;
          
          // Example: a local score of 8000 with user frequency 4 gives 8000 + 5600 = 13600, which
          // is capped to 12000.
          int boostedConfidence = Math.min(confidence + boost, 12000);
          if (config.isLoggable()) {
            config.info("PREDICTOR-ULM: " + word.getImage() + " local confidence=" + confidence + " boost=" + boost + " boosted confidence=" + boostedConfidence);
          }
          confidence = boostedConfidence;
        }
          
        predictionConfidence.add(new PsychicSuggestion(word.getImage(), confidence, predictorType));
      }
    }
    
    return predictionConfidence;
  }
  
  /**
   * Feeds up to learningLimit of the latest context words into the user model, then records a
   * Blacklist hit if the last learned word is blocked.
   */
  private void learnFromContext(Chronicle chronicle) {
    WordSequence context = chronicle.getContextWords();

    // Example: three context words with a configured minimum of 2 give a limit of 2; an empty
    // context gives 0, and learnTokens then receives an empty array.
    int learningLimit = Math.min(context.size(), ConfigDefaults.getInstance().getMinWordLength());
    
    Word lastWord = null;
    
    if (!context.getWords().isEmpty()) {
      lastWord = (Word)context.getWords().get(context.size() - 1);
    }

    boolean lastWordCompleted = false;
    if (lastWord != null && lastWord.getImage().equals("@@st@@")) {
      lastWordCompleted = true;
    }
    
    Iterator contextIt;
    if (lastWordCompleted && chronicle.getLastCharacter() != ' ') {
      // The last context word is the selection marker: take one more word
      contextIt = context.tailIterator(learningLimit + 1);
    }
    else {
      contextIt = context.tailIterator(learningLimit);
    }
    
    List history = new ArrayList(learningLimit);
    // The loop stops at learningLimit entries even when the iterator was widened by one.
    for (int i = 0; contextIt.hasNext() && i < learningLimit; i++) {
      history.add(contextIt.next());
    }
    
    if (config.isLoggable()) {
      config.trace("PREDICTOR-ULM learning: " + history);
    }
    
    // toArray into a NamedItem[] requires every collected context entry to be a NamedItem.
    modelSource.getModel().learnTokens((NamedItem[])history.toArray(new NamedItem[0]));
    
    if (history.size() > 0) {
      Word lastLearnedWord = (Word)history.get(history.size() - 1);
      String word = lastLearnedWord.getImage();
      if (Blacklist.isBlocked(word)) {
        Blacklist.recordHit(word);
      }
    }
  }
  
  private static void pruneEmailFragments(List words) {
    Set emailSet = new HashSet();

    Iterator it = words.iterator();
    while (it.hasNext()) {
      Word word = (FrequencySuggestion)it.next();
      int atPtr = word.getImage().indexOf('@');

      if (atPtr != -1) {
        int dotPtr = word.getImage().indexOf('.');
        if (dotPtr != -1 && dotPtr > atPtr) {
          emailSet.add(word.getImage());
        }
      }
    }

    if (!emailSet.isEmpty()) {
      List resultList = new LinkedList();
      resultList.addAll(words);

      it = emailSet.iterator();
      while (it.hasNext()) {
        String emailAddr = (String)it.next();
        Iterator suggIt = words.iterator();
        while (suggIt.hasNext()) {
          Word sugg = (FrequencySuggestion)suggIt.next();
          if (!emailAddr.equals(sugg.getImage()) && emailAddr.startsWith(sugg.getImage())) {
            // remove drops the first element equal to sugg.
            resultList.remove(sugg);
          }
        }
      }

      // The caller's list must be mutable, because its contents are replaced here.
      words.clear();
      words.addAll(resultList);
    }
  }
  
  @Override
  public Prediction doPredict(SuggestionRequest currentInput, boolean hinted, long sequenceNumber) {
    Prediction prediction;

    if (currentInput.isEmptyInput()) {
      if (config.isLoggable()) {
        config.info("PREDICTOR-ULM SENDING: none");
      }
      
      prediction = new ScoredPrediction(0, "", "", new LinkedList(), sequenceNumber, 0l);
    }
    else {
      WordPrediction request = createFrame(currentInput.getChronicle(), modelSource.getModel(), true, currentInput.getMaxResults());

      // Learning runs before predictWords, and only when the hint is null or empty.
      if (learningEnabled && modelSource.isReady()) {
        Word hint = currentInput.getChronicle().getHint();
        if (hint == null || hint.getImage().length() == 0) {
          learnFromContext(currentInput.getChronicle());
        }
      }
      
      List predictionConfidence = predictWords(request);
  
      if (config.isLoggable()) {
        config.info("PREDICTOR-ULM SENDING: " + predictionConfidence);
      }
      
      // The confidence is fixed at 0; the suggestions keep their own scores.
      prediction = new ScoredPrediction(0, currentInput.getChronicle().getHintStart(), currentInput.getChronicle().getHintEnd(), predictionConfidence, sequenceNumber, 0l);
    }
    
    return prediction;
  }
}
