package com.app.client.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A prediction: a hint start, a hint end and a list of suggestions.
 * Hint start, hint end and the suggestion list cannot change once set.
 */
public class Prediction {

  /** hint start */
  private String hintStart;
  
  /** hint end */
  private String hintEnd;

  /** the list of suggestions */
  private List   suggestions;
   
  /** timestamp */
  private long timestamp;

  /**
   * Constructor defaults empty
   */
  public Prediction() {
    // nop
  }

  /**
   * Constructor
   * @param hintStart the hint start
   * @param hintEnd the hint end
   * @param sortedSuggestionList the suggestions, copied into this prediction
   * @param sequenceNumber not used
   * @param timeStamp the timestamp
   */
  public Prediction(String hintStart, String hintEnd, List sortedSuggestionList, Long sequenceNumber, long timeStamp) {
    // The setters reject null, so a null hint start or end throws IllegalArgumentException.
    setHintStart( hintStart );
    setHintEnd( hintEnd );
    // The caller's list is copied, so later changes to it do not reach this prediction. A null or
    // empty argument gives an empty list.
    if (suggestions != null) {
      throw new IllegalStateException("Prediction is immutable. " + "Changes cannot be made to sortedSuggestionList once set.");
    } else {
      suggestions = new LinkedList();
      if (sortedSuggestionList != null && sortedSuggestionList.size() > 0) {
        suggestions.addAll(sortedSuggestionList);        
      }
    }
    // setTimestamp is public and has no once-only check, so unlike the hints the timestamp can
    // change later.
    setTimestamp( timeStamp );
  }

  /**
   * Sets the timestamp.
   * @param s long
   */
  public void setTimestamp(long s) {
    timestamp = s;
  }

  /**
   * Sets the hint start; it can be set only once and cannot be null.
   *
   * @param hintStart
   */
  public void setHintStart(final String hintStart) {
    // Setting the value a second time throws, even with the same value.
    if (this.hintStart != null) {
      throw new IllegalStateException("Prediction is immutable. " + "Changes cannot be made to hintStart once set.");
    }
    if (hintStart == null) {
      throw new IllegalArgumentException("hintStart cannot be null");
    }
    this.hintStart = hintStart;
  }
  
  /**
   * Get hint start
   * @return String
   */
  public String getHintStart() {
    return hintStart;
  }
  
  /**
   * Sets the hint end; it can be set only once and cannot be null.
   *
   * @param hintEnd
   */
  public void setHintEnd(final String hintEnd) {
    
    // Setting the value a second time throws, even with the same value.
    if (null != this.hintEnd) {
      throw new IllegalStateException("Prediction is immutable. " + "Changes cannot be made to hintEnd once set.");
    }
    if (hintEnd == null) {
      throw new IllegalArgumentException("hintEnd cannot be null");
    }
    this.hintEnd = hintEnd;
  }
  
  /** 
   * Get hint end
   * @return hintEnd
   */
  public String getHintEnd() {
    return hintEnd;
  }

  /**
   * Returns the list of suggestions.
   * */
  public List getSuggestions() {
    // This returns the internal list, not a copy. It is null for a prediction made with the
    // no-argument constructor.
    return suggestions;
  }

  /**
   * Standard equals
   * @return boolean
   */
  public boolean equals(Object obj) {
    // The getClass check below means a Prediction never equals a ScoredPrediction. The timestamp
    // is not compared.
    boolean result = this == obj;
    if (!result) {
      // get the usual suspects
      if (obj != null) {
        // finish
        result = (getClass() == obj.getClass());
        if (result) {
          Prediction pobj = (Prediction) obj;
          
          result = (hintEnd == null) ? (pobj.hintEnd == null) : hintEnd.equals(pobj.hintEnd);
          if (result) {
            result = (hintStart == null) ? (pobj.hintStart == null) : hintStart.equals(pobj.hintStart);
          }
          if (result) {
            result = (suggestions == null) ? (pobj.suggestions == null) : suggestions.equals(pobj.suggestions);
          }
        }
      }
    }
    return result;
  }

  /**
   * Standard hashcode
   * @return int
   */
  public int hashCode() {
    // inline Object hashCode implementation
    int result = 31 + (hintEnd == null ? 0 : hintEnd.hashCode());
    // The hash uses the same fields as equals and leaves out the timestamp. For example, hintEnd
    // "a" (97), hintStart "" (0) and null suggestions give 31+97=128, then 3968, then 123008.
    result = 31 * result + (hintStart == null ? 0 : hintStart.hashCode());
    result = 31 * result + (suggestions == null ? 0 : suggestions.hashCode());
    return result;
  }

  /**
   * prediction as (hint start,hint end) list of words
   * @return string
   */
  public String toString() {
    return "(" + hintStart + "," + hintEnd + ") " + suggestions;
  }
}
