package com.app.client.parser;

import com.client.AppLogger;
import com.app.client.exception.ResponseException;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredPrediction;
import com.app.client.model.ScoredWord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Converts a server side text representation of a prediction to a Prediction
 * object
 */
public final class PredictionParser {

  /** app logger obj, can be called to log messages. */
  private AppLogger logger;

  /**
   * Score given to a suggestion that does not start with a score digit.
   */
  private static int defaultScore = 9000;

  /**
   * Parses a single suggestion, optionally prefixed by a one digit score.
   *
   * @param suggestion
   *          String
   * @return ScoredWord, or null for a suggestion that is skipped
   */
  private ScoredWord parseSuggestion(String suggestion) {

    ScoredWord result = null;
    Integer score = Integer.valueOf(0);

    // The suggestion must not be empty, or charAt throws; parseSuggestions only passes non-empty
    // fields.
    Character firstChar = suggestion.charAt(0);
    
    if (Character.isDigit(firstChar.charValue())) {
      // there's a score
      score = Character.getNumericValue(firstChar.charValue());
      // A leading digit is the score and is removed from the text: "7hello" gives "hello" with
      // score 7.
      suggestion = suggestion.substring(1);
    } else {
      // Without a leading digit the suggestion gets defaultScore, 9000, so it ranks above any
      // digit score, which is at most 9.
      score = Integer.valueOf(defaultScore);
    }
    // fix server apostrophes
    try {
      String fixedSuggestion;
      // This uppercases every lowercase i in the word, not only the first one.
      if (suggestion.startsWith("i'")) {
        fixedSuggestion = suggestion.replace("i", "I");
      } else if (suggestion.startsWith("i`")) {
        fixedSuggestion = suggestion.replace("i`", "I'");
      } else if (suggestion.contains("`")) {
        // Any other backtick becomes an apostrophe: "don`t" becomes "don't".
        fixedSuggestion = suggestion.replace("`", "'");

      } else if (suggestion.equals("(") || suggestion.equals(")")
        || suggestion.equals("\\")) {
        // A lone "(", ")" or "\" is dropped. The check runs after the score digit is removed, so
        // "5(" is dropped too.
        fixedSuggestion = null;
      } else {
        fixedSuggestion = suggestion;
      }
      if (fixedSuggestion != null) {
        result = new ScoredWord(fixedSuggestion, score);
      }
    } catch (IllegalArgumentException iae) {
      // ScoredWord rejects the text (empty, over 30 characters or with whitespace), so the
      // suggestion is skipped
      if (logger.isLoggable()) {
        logger.info("bad suggestion skipped: " + suggestion);
      }
    }
    return result;
  }

  /**
   * Parses the suggestions, which start at the third field of the split response
   *
   * @param suggestions
   *          String[]
   * @param containScores
   *          boolean
   * @return List
   */
  private List parseSuggestions(String[] suggestions, boolean containScores) {
    List result = new LinkedList();
    // Fields 0 and 1 hold the hint start and hint end, so suggestions start at index 2.
    for (int i = 2; i < suggestions.length; i++) {
      if ((suggestions[i] != null) && (suggestions[i].length() > 0)) {
        ScoredWord word = null;
        if (containScores) {
          word = parseSuggestion(suggestions[i]);
        } else {
          // Without scores every word gets 0, and no apostrophe fixing or dropping is done.
          word = new ScoredWord(suggestions[i], 0);
        }
        // Null means parseSuggestion dropped the suggestion.
        if (word != null) {
          result.add(word);
        }
      }
    }

    return result;
  }

  /**
   * Constructor is given the client app logger obj
   *
   * @param logger
   *          AppLogger
   */
  public PredictionParser(AppLogger logger) {
    this.logger = logger;
  }

  /**
   * 
   * Parses the server response for a prediction.
   * 
   * @param prediction
   *          String
   * @param hasScores
   *          boolean, not used: suggestions are always parsed with scores
   * @param sequenceNumber
   *          long
   * @param timestamp
   *          long
   * @return Prediction, or null for a null or empty response
   */
  public Prediction parsePrediction(String prediction, boolean hasScores, long sequenceNumber, long timestamp)
    throws ResponseException {

    ScoredPrediction result = null;

    if (logger.isLoggable()) {
      logger.info("server response: " + prediction);
    }

    // A null or empty response gives null, not an empty prediction.
    if ((prediction != null) && (prediction.length() != 0)) {
      // collapse doubled backslashes
      if (prediction.indexOf("\\\\") != -1) {
        // This runs before URL decoding, so "%5C%5C" decodes to two backslashes that stay doubled.
        prediction = prediction.replace("\\\\", "\\");
      }

      try {
        // The split runs after decoding, so a "%3B" becomes a field separator and a "+" becomes a
        // space.
        prediction = URLDecoder.decode(prediction, "UTF-8");
      } catch (UnsupportedEncodingException uee) {
        throw new ResponseException("UnsupportedEncodingException: UTF-8");
      }

      // fields are separated by ';':
      // 1- score digit followed by the hint start
      // 2- hint end
      // 3 or more- suggestions
      String[] predictions = prediction.split(";");
      // The split above drops trailing empty fields: "5ab;;" gives one field, so the hint end
      // stays empty.
      int predictionScore = 0;
      String hintStart = "";
      String hintEnd = "";

      if ((predictions.length > 0) && (predictions[0].length() > 0)) {
        Character score = predictions[0].charAt(0);
        // Only the first character is read as the score, and a non-digit gives 0: "7ab" gives 7.
        predictionScore = Character.isDigit(score.charValue()) ? Character.getNumericValue(score
          .charValue()) : 0;
      }

      if ((predictions.length > 0) && (predictions[0].length() > 0)) {
        // The first character is removed whether or not it is a digit: "7ab" gives "ab" and "ab"
        // gives "b".
        hintStart = predictions[0].substring(1, predictions[0].length());
      }

      if (predictions.length >= 2) {
        hintEnd = predictions[1];
      }

      // The suggestions keep the server's order, and nothing is sorted here.
      List sortedSuggestionList = parseSuggestions(predictions, true);
      result = new ScoredPrediction(predictionScore, hintStart, hintEnd, sortedSuggestionList,
        Long.valueOf(sequenceNumber), Long.valueOf(timestamp));

    }
    else {
      if (logger.isLoggable()) {
        logger.info("got a null or empty prediction");
      }
    }
    return result;
  }
}
