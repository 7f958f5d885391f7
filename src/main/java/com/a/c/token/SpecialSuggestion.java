package com.a.c.token;

import com.app.client.model.Word;

/**
 * A special suggestion; when it is built as the hint it is moved into the context words.
 * 
 */
public final class SpecialSuggestion extends Word
{
  
  /**
   * Constructor
   */
  public SpecialSuggestion()
  {
  }
  
  /**
   * Get the image
   * @see Word#getImage()
   */
  @Override
  public final String getImage()
  {
    return super.getImage();
  }
  
  /**
   * Get the string representation of this SpecialSuggestion
   * @see Word#toString()
   */
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append((Object)null);
    builder.append("]");
    builder.append(super.getImage());
    builder.append("(");
    builder.append((String)null);
    builder.append(")");
    return builder.toString();
  } 
}
