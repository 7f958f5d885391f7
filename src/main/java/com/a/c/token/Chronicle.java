package com.a.c.token;

import com.app.client.model.Word;
import com.app.client.model.WordSequence;

import java.util.LinkedList;
import java.util.List;

/**
 * The chronicle is passed-around and used to make corrections and completions.
 * 
 * This class can be thought of as the history, in this case, tracking state
 * as we make corrections and completions.
 */
public final class Chronicle
{
  // a Chronicle with blank values is built once on class load
  static
  {
    new Chronicle(new WordSequence(new Word("@@st@@")), null, "", "", "", null);
  }
  // this is an opbject containing the Token context
	private WordSequence     contextWords;
	// dynamic correctLists
  private List corrections;
	// dynamic completionsList
  private List completions;
	// dynamic predictionsList
  private List predictions;
  // the hint formed from the tokenized hintStart and hintEnd
  private Word hint;
  // the word start and end that form the hint
  private String hintStart;
  private String hintEnd;
  // physical keys typed to form the hint
  private String hintKeys;
  // the last character of the input start
  private Character lastCharacter;
  
  /**
   * Constructor building a fully initialized Chronicle
   * @param contextWords
   * @param hint
   * @param hintStart
   * @param hintEnd
   * @param hintKeys
   * @param lastCharacter
   */
  public Chronicle(WordSequence contextWords, 
                    Word hint,
                    String hintStart,
                    String hintEnd,
                    String hintKeys,
                    Character lastCharacter)
  {
    this.contextWords     = contextWords;
    this.hint             = hint;
    this.hintStart        = hintStart;
    this.hintEnd          = hintEnd;
    this.hintKeys         = hintKeys;
    this.lastCharacter    = lastCharacter;
    // dynamic initialize
    this.corrections      = new LinkedList();
    this.completions      = new LinkedList();
    this.predictions      = new LinkedList();
  }

  /**
   * @return the contextWords
   */
  public final WordSequence getContextWords()
  {
    return contextWords;
  }

  /**
   * @param corrections the corrections to copy
   */
  public final void setCorrections(List corrections)
  {
    // clear and add the list
    this.corrections.clear();
    this.corrections.addAll(corrections);
  }
  
  /**
   * @param hint a hint generated from the tokenized-hintStart + hintEnd
   */
  public final void setHint(Word hint)
  {
    this.hint = hint;
  }

  /**
   * @return the hint
   */
  public final Word getHint()
  {
    return hint;
  }
  
  /**
   * @param completions
   */
  public final void setCompletions(List completions)
  {
    // clear and add the list
    this.completions.clear();
    this.completions.addAll(completions);
  }
  
  /**
   * @return the hintStart
   */
  public final String getHintStart()
  {
    return hintStart;
  }

  /**
   * @param predictions
   */
  public final void setPredictions(List predictions)
  {
    // clear and add the list
    this.predictions.clear();
    this.predictions.addAll(predictions);
  }

  /**
   * @return the hintEnd
   */
  public final String getHintEnd()
  {
    return hintEnd;
  }

  public final String getHintKeys()
  {
    return hintKeys;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Chronicle other = (Chronicle) obj;
    if (contextWords == null)
    {
      if (other.contextWords != null)
      {
        return false;
      }
    }
    else if (!contextWords.equals(other.contextWords))
    {
      return false;
    }
    if (hint == null)
    {
      if (other.hint != null)
      {
        return false;
      }
    }
    else if (!hint.equals(other.hint))
    {
      return false;
    }
    if (hintEnd == null)
    {
      if (other.hintEnd != null)
      {
        return false;
      }
    }
    else if (!hintEnd.equals(other.hintEnd))
    {
      return false;
    }
    if (hintStart == null)
    {
      if (other.hintStart != null)
      {
        return false;
      }
    }
    else if (!hintStart.equals(other.hintStart))
    {
      return false;
    }
    return true;
  }

  /**
   * @return last character or null if the input is empty
   */
  public final Character getLastCharacter()
  {
    return this.lastCharacter;
  }

  /**
   * @return the corrections
   */
  public final List getCorrections()
  {
    return corrections;
  }

  /**
   * @return the completions
   */
  public final List getCompletions()
  {
    return completions;
  }

  @Override
  public final int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((contextWords == null) ? 0 : contextWords.hashCode());
    result = prime * result + ((hint == null) ? 0 : hint.hashCode());
    result = prime * result + ((hintEnd == null) ? 0 : hintEnd.hashCode());
    result = prime * result + ((hintStart == null) ? 0 : hintStart.hashCode());
    return result;
  }

  /**
   * @return the predictions
   */
  public final List getPredictions()
  {
    return predictions;
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("Chronicle [contextWords=");
    builder.append(contextWords);
    builder.append(", hint=");
    builder.append(hint);
    builder.append(", hintStart=");
    builder.append(hintStart);
    builder.append(", hintEnd=");
    builder.append(hintEnd);
    builder.append(", hintKeys=");
    builder.append(hintKeys);
    builder.append(", lastCharacter=");
    builder.append(lastCharacter);
    builder.append("]");
    return builder.toString();
  }
}
