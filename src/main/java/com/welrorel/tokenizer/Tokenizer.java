package com.welrorel.tokenizer;

/**
 * Tokenizer represents tokenizer that can be used to iterate over tokens
 */
public interface Tokenizer
{  
  /**
   * @param textBlock representing the text block to split into tokens
   * @return a TokenIterator
   */
  TokenIterator tokenize(String textBlock);
}
