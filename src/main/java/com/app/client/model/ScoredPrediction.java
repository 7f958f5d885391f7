package com.app.client.model;

import com.a.c.token.PsychicSuggestion;

import java.util.List;

/**
 * A prediction that carries a score.
 */
public class ScoredPrediction extends Prediction {
  
  /** score of the prediction */ 
  private Integer score;

  /**
   * Constructor
   * @param score The score
   */
  public ScoredPrediction(int score,
                          String hintStart,
                          String hintEnd,
                          List   sortedSuggestionList,
                          Long   sequenceNumber,
                          Long   timeStamp ) {
    
    // timeStamp is unboxed here, so a null Long throws NullPointerException.
    super(hintStart, hintEnd, sortedSuggestionList, sequenceNumber, timeStamp.longValue());
    // The int is boxed, so this constructor never stores a null score.
    this.score = score;
  }

  /**
   * Get the score 
   * @return int
   */
  public int getScore() {
    return score.intValue();
  }

  /**
  * Standard equals codepath for this class too
  * @return boolean
  */
  public boolean equals(Object obj) {
    // super.equals already checks the class and compares the hints and suggestions, so the score
    // is compared last.
    boolean result = this == obj;
    if (!result) {
      // get the usual suspects
      if (super.equals(obj)) {
        // finish
        result = (getClass() == obj.getClass());
        if (result) {
          ScoredPrediction sobj = (ScoredPrediction) obj;
          result = (score == null) ? (sobj.score == null) : score.equals(sobj.score);
        }
      }
    }
    return result;
  }

  /**
  * Hash code from the fields in this class and the ones above it
  * @return int
  */
  public int hashCode() {
    // inline Object hashCode implementation
    int result = super.hashCode();
    // The score is folded in with the same 31 multiplier as the fields in Prediction.
    result = 31 * result + (score == null ? 0 : score.hashCode());
    return result;
  }

  /**
  * standard to string as resulting off a field
  * @return string
  */
  public String toString() {
    String sResult;
    // The hints and list are never null after the full constructor, so these calls do not need
    // null checks.
    if (getHintStart().length() == 0 &&
      getHintEnd().length() == 0 &&
      getSuggestions().size() == 0) {
      // An empty prediction prints without its score.
      sResult = "empty list";
    }
    else {
      StringBuilder builder = new StringBuilder();
      builder.append("\n").append("(")
             .append(score).append(",")
             .append(getHintStart()).append("|")
             .append(getHintEnd()).append(")");
      builder.append("\n").append(getSuggestions().toString());
      if (getSuggestions().size() > 0) {
       // Only the first suggestion is read for flags. A list holding plain Words would make this
       // cast throw ClassCastException.
       ScoredWord o = (ScoredWord) getSuggestions().get(0);
        if (o instanceof PsychicSuggestion) {
          PsychicSuggestion s = (PsychicSuggestion)o;
          // The three flags are independent, so more than one line can be appended.
          if (s.isConfirmed()) {
            builder.append("\n").append("autoText");
          }
          if (s.isHinted()) {
            builder.append("\n").append("autoCorrection");
          }
          if (s.isExpanded()) {
            builder.append("\n").append("autoCompletion");
          }
        }
      }
      sResult = builder.toString();
    }

    return sResult;
  }
}
