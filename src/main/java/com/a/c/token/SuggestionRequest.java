package com.a.c.token;

import com.app.client.model.TextTriple;
import com.dorleza.client.prediction.PredictionListener;

/**
 * An object that represents a request to retrieve suggestions that can serve as corrections or completions.
 * Request is DTO
 *
 */
public class SuggestionRequest
{
  // the input text triple
  private TextTriple input;
  // input-source
  private String source;
  // the (maximum) number of results that the clients want
  private int maxResults = 5;
  // a user settings object
  private PredictionListener settings;
  // boolean inCompletion
  private boolean inCompletion;
  // a Chronicle of inputs and context
  private Chronicle chronicle;

  /**
   * 
   * @param textBlockStart the start of the input
   * @param textBlockEnd the end of the input
   * @param source 
   * @param settings 
   * @param inCompletion 
   */
  public SuggestionRequest(String textBlockStart, String textBlockEnd, String source, PredictionListener settings, boolean inCompletion)
  {
    this.input = new TextTriple(textBlockStart, textBlockEnd ,"");
    this.source = source;
    this.settings = settings;
    this.inCompletion = inCompletion;
  }
  
  /**
   * 
   * @param textBlockStart the start of the input
   * @param textBlockEnd the end of the input
   * @param source 
   * @param settings 
   * @param inCompletion 
   * @param maxResults the (maximum) number of results that the clients want
   */
  public SuggestionRequest(String textBlockStart, String textBlockEnd, String source, PredictionListener settings, boolean inCompletion, int maxResults)
  {
    this(textBlockStart, textBlockEnd, source, settings, inCompletion);
    this.maxResults = maxResults; 
  }
  
  /**
   * 
   * @param settings
   */
  public void setSettings(PredictionListener settings)
  {
    this.settings = settings;
  }
  
  /**
   * @param chronicle an existing Chronicle to use in place of the automatically generated-Chronicle
   */
  public void setChronicle(Chronicle chronicle)
  {
    this.chronicle = chronicle;
  }
  
  /**
   * @return true if the start text is blank and the end text is blank or starts with whitespace
   */
  public boolean isEmptyInput()
  {
    return input.getFirst().trim().length() == 0 && (input.getSecond().trim().length() == 0 || Character.isWhitespace(input.getSecond().charAt(0)));
  }
  
  /**
   * @return the input
   */
  public TextTriple getInput()
  {
    return input;
  }

  /**
   * @return the source
   */
  public String getSource()
  {
    return source;
  }

  /**
   * @return the settings
   */
  public PredictionListener getSettings()
  {
    return settings;
  }

  /**
   * @return the chronicle
   */
  public Chronicle getChronicle()
  {
    return chronicle;
  }
  
  /**
   * @return the inCompletion flag
   */
  public boolean isInCompletion()
  {
    return this.inCompletion;
  }

  /**
   * @return the maximum number of hints that this request supports 
   */
  public int getMaxResults()
  {
    return maxResults;
  }
}
