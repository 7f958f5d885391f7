package com.a.c.token;

import com.app.client.model.Word;

/**
 * A suggestion carrying an error count, an edit type, a distance and a fitness.
 */
public final class ErrorSuggestion extends Word
{
  // the number of errors in this correction
  private int errorCount;
  // the edit-type of the correction
  private EditType editType;
  // result-fitness
  private int fitness;
  // the distance
  private int distance;
  
  /**
   * Constructor.
   * 
   * @param errorCount the number of errors in correction
   * @param key a key string representing the correction result
   * @param editType the edit type
   * @param distance the distance, or -1
   * @param fitness the fitness, or -1
   */
  public ErrorSuggestion(int errorCount, String key, EditType editType, int distance, int fitness)
  {
    super(key);
    this.errorCount = errorCount;
    this.editType   = editType;
    this.distance   = distance;
    this.fitness    = fitness;
  }

  /**
   * @return int ErrorCount representing the number of errors in the correctionResult
   */
  public final int getErrorCount()
  {
    return errorCount;
  }

  /**
   * @return the fitness
   */
  public final int getFitness()
  {
    return fitness;
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[" + getImage());
    builder.append(",").append(editType);
    if (distance != -1)
    {
      builder.append(",distance=").append(distance);
    }
    if (fitness != -1)
    {
      builder.append(",fitness=").append(fitness);
    }
    builder.append("]");
    return builder.toString();
  }
}
