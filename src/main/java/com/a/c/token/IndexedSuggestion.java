package com.a.c.token;

import com.app.client.model.Word;

/**
 * IndexedSuggestion -- a suggestion that contains an index
 */
public final class IndexedSuggestion extends Word
{
  // index of this suggestion
  private int index;
	
  /**
   * Constructor
   */
	public IndexedSuggestion(Word suggestion, int index)
	{
		super(suggestion.getImage());
    this.index = index;
	}
	
	/**
	 * @return int the index
	 */
	public final int getIndex()
	{
		return index;
	}
	
  @Override
  public final String toString()
  {
    return "[" + getImage() + ","+ index + "]";
  }
}
