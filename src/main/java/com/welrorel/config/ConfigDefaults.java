package com.welrorel.config;

/**
 * Contains golobal defaults used for configuring the prediction service.
 */
public class ConfigDefaults
{
  // instance is the single instance of this class
	private static ConfigDefaults instance;
	
  // Suggestion and database options
  private int maxSuggestionLength = 30;
  private int maxHintCount        = 5;
  private int maxSuggestions      = 10;
  private int minPrefix           = 2;
  private int minWordLength       = 3;
  
  /**
   * Constructor is protected as this is a singleton
   */
  protected ConfigDefaults()
  {
  }
  
  /**
   *  The singleton ConfigDefaults object
   * @return ConfigDefaults The instance of prediction settings
   */
  public static ConfigDefaults getInstance()
  {
    if (instance == null)
    {
      synchronized(ConfigDefaults.class)
      {
        if (instance == null)
        {
          instance = new ConfigDefaults();
        }
      }
    }
    return instance;
  }

  /**
   * The maximum length the various components of a suggestion can be combined to
   * @return int The maximum length of prediction or correction
   */
  public final int getMaxSuggestionLength()
  {
    return maxSuggestionLength;
  }

  /**
   * The maximum number of hint-candidates
   * @return int The maximum number of hint-candidates
   */
  public final int getMaxHintCount()
  {
    return maxHintCount;
  }
  
  /**
   * The minimum prefix length
   * @return int The minimum length of a partial word
   */
  public final int getMinPrefix()
  {
    return minPrefix;
  }

  /**
   * The maximum number of suggestions
   * @return int The maximum number of suggestions
   */
  public final int getMaxSuggestions()
  {
    return maxSuggestions;
  }

  /**
   * @return int The minimum length of a word
   */
  public final int getMinWordLength()
  {
    return minWordLength;
  }
}
