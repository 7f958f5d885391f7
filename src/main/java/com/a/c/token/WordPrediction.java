package com.a.c.token;

import com.app.client.model.Word;
import com.app.client.model.WordSequence;
import com.welrorel.config.ConfigDefaults;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * An object that represents a request to retrieve suggestions that can serve as corrections or completions.
 * Request is DTO
 * 
 */
public final class WordPrediction extends PredictionRequest
{
  // modifiers governing the prediction operations
  private EnumSet modifiers;
  // hints
  private List hints;
  // fallbacks
  private List fallbacks;
  // the initial candidates parameters
  private List candidates;
  // the maxResults the user consumer expects
  private int limit;
  // the capacity, at least the configured maximum number of suggestions
  private int capacity;
  
  /**
   * WordPrediction construcor that sets the candidate-list and modifiers
   * @param candidates previous candidates 
   * @param modifiers
   */
  public WordPrediction(WordSequence words, List candidates, Word hint, List hints, List fallbacks, EnumSet modifiers, int limit)
  {
    super(words, hint);
    this.modifiers      = modifiers;
    this.hints          = null;
    this.fallbacks      = null;
    this.candidates     = new LinkedList();
    this.candidates.addAll(candidates);
    this.limit          = limit;
    this.capacity       = Math.max(ConfigDefaults.getInstance().getMaxSuggestions(), limit);
  }
  
  /**
   * Enables hint confidence and disables auto correction and auto completion
   */
  public final void enableHintConfidence()
  {
    this.modifiers.add(Modifier.HINT_CONFIDENCE);
    this.modifiers.remove(Modifier.AUTO_CORRECTION);
    this.modifiers.remove(Modifier.AUTO_COMPLETION);
  }
  
  /**
   * hint shortlist
   * @param hints
   */
  public final void setHints(List hints)
  {
    this.hints = hints;
  }

  /**
   * @param fallbacks
   */
  public final void setFallbacks(List fallbacks)
  {
    this.fallbacks = fallbacks;
  }

  /**
   * @return found useHintConfidence
   */
  public final boolean isHintConfidence()
  {
    return modifiers.contains(Modifier.HINT_CONFIDENCE);
  }
  
  /**
   * Enables auto correction and disables hint confidence and auto completion
   */
  public final void enableAutoCorrection()
  {
    this.modifiers.remove(Modifier.HINT_CONFIDENCE);
    this.modifiers.add(Modifier.AUTO_CORRECTION);
    this.modifiers.remove(Modifier.AUTO_COMPLETION);
  }

  /**
   * @return if AutoCorrection is enabled
   */
  public final boolean isAutoCorrection()
  {
    return modifiers.contains(Modifier.AUTO_CORRECTION);
  }
  
  /**
   * Enables auto completion and disables hint confidence and auto correction
   */
  public final void enableAutoCompletion()
  {
    this.modifiers.remove(Modifier.HINT_CONFIDENCE);
    this.modifiers.remove(Modifier.AUTO_CORRECTION);
    this.modifiers.add(Modifier.AUTO_COMPLETION);
  }
  
  /**
   * @return case is preserved
   */
  public final boolean isPreserveCase()
  {
    return modifiers.contains(Modifier.PRESERVE_CASE);
  }

  /**
   * @return true if completion is enabled
   */
  public final boolean isAutoCompletion()
  {
    return modifiers.contains(Modifier.AUTO_COMPLETION);
  }

  /**
   * @return the modifiers
   */
  public final EnumSet getModifiers()
  {
    return modifiers;
  }
  
  /**
   * @return the hints object
   */
  public final List getHints()
  {
    return hints;
  }

  /**
   * @return the fallbacks object
   */
  public final List getFallbacks()
  {
    return fallbacks;
  }

  /**
   * @return the capacity
   */
  public final int getCapacity()
  {
    return capacity;
  }

  /**
   * @return the limit
   */
  public final int getLimit()
  {
    return limit;
  }
  
  /**
   * 
   * @return candidates
   */
  public final List getCandidates()
  {
    return candidates;
  }

  @Override
  public final String toString()
  {
    return new StringBuffer().append(super.getWords()).append(" Hint: " + super.getHint()).append(" Modifiers: " + modifiers).toString();
  }
}
