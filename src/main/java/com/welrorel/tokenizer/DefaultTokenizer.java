package com.welrorel.tokenizer;

import com.client.AppLogger;
import com.welrorel.config.ConfigDefaults;

/**
 * The default implementation of a Tokenizer. 
 */
public final class DefaultTokenizer implements Tokenizer
{
  // tokens longer than this are ignored
  static final int     maxTextLength  = ConfigDefaults.getInstance().getMaxSuggestionLength();
  // the logger
  private AppLogger logger;
  
  /**
   * Constructor
   * @param logger
   */
  public DefaultTokenizer(AppLogger logger)
  {
    this.logger = logger;
  }
  
  @Override
  public final TokenIterator tokenize(String textBlock)
  {
    if (logger.isLoggable())
    {
      logger.info("TEXTBLOCK to tokenize: '" + textBlock + "'");
    }
    return new TokenIterator(this, textBlock, (byte) 0);
  }
}
