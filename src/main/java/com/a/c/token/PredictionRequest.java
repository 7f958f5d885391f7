package com.a.c.token;

import com.app.client.model.Word;
import com.app.client.model.WordSequence;

/**
 * An Object that represents a request for correction and completion-generation libraries to
 * return completions or corrections or predictions.
 * 
 * This class is immutable.
 *
 */
public class PredictionRequest
{
  // the context words
  private WordSequence words;
  // the hint representing the partial-word in context
  private Word hint;
  
  /**
   * Default constructor builds immutable PredictionRequest
   * 
   * @param words the context words, must not be null
   * @param hint valid hint in context
   */
  public PredictionRequest(WordSequence words, Word hint)
  {
    if (words == null)
    {
      throw new IllegalArgumentException("Word sequence cannot be null");
    }
    this.words = words;
    this.hint  = hint;
  }

  /**
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean returnVal = false;
    
    if (obj != null && obj instanceof PredictionRequest)
    {
      PredictionRequest other = (PredictionRequest)obj;
      
      // ensure the words and hint all match
      if (words.equals(other.words) && (
              (hint == null && other.hint == null) || 
              (hint != null && hint.equals(other.hint))))
      {
        returnVal = true;
      }
    }
    
    return returnVal;
  }
  
  /**
   * @return hint or null
   */
  public final Word getHint()
  {
    return hint;
  }

  /**
   * @return the context sequence
   */
  public final WordSequence getWords()
  {
    return words;
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString()
  {
    return new StringBuffer().append("PredictionRequest: ").append(words).append(" Hint: " + hint).toString();
  }
}
