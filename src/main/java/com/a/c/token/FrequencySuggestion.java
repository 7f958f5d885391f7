package com.a.c.token;

import com.app.client.model.Word;
import com.welrorel.config.ConfigDefaults;

/**
 * A suggestion that carries a frequency and the source table it was derived from.
 */
public final class FrequencySuggestion extends Word
{
  // The word-frequency
	private long frequency;
	// The source table that this was derived from
	private int sourceTable;
	
  /**
   * Default constructor
   */
	public FrequencySuggestion()
  {
	}
	
  /**
   * Constructor that validates the source table
   * @see Word#Word(String)
   */
	public FrequencySuggestion(String key, int sourceTable, long frequency)
  {
		super(key);
		this.frequency = frequency;
		if (sourceTable < 0 || sourceTable > ConfigDefaults.getInstance().getMaxHintCount())
    {
			throw new IllegalArgumentException("Illegal source table: " + sourceTable);
		}
		this.sourceTable = sourceTable;
	}

	/**
	 * @return long the frequency
	 */
	public final long getFrequency()
  {
		return frequency;
	}

	/**
	 * @return int the source table
	 */
	public final int getSourceTable()
  {
		return sourceTable;
	}

  @Override
  public final String toString()
  {
    return getImage() + " [frequency bucket=" + frequency + ", sourceTable=" + sourceTable + "]";
  }
}
