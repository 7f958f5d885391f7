package com.a.c.token;

import com.app.client.model.ScoredWord;

/**
 * A scored word that records the source model it came from and whether it
 * was confirmed, hinted or expanded.
 * 
 */
public class PsychicSuggestion extends ScoredWord
{
  // if the key has been confirmed
  private boolean confirmed;
  // if this suggestion is in the shortlist for hint selection
  private boolean hinted;
  // If the expanded-table is required to find the psychic suggestion
  private boolean expanded;
  // which model the suggestion was derived from
  private SourceModel chronicle;
  
  /**
   * Construct a PsychicSuggestion given a ScoredWord image and source
   * @param text the image
   * @param score the score
   * @param chronicle the source model
   */
  public PsychicSuggestion(String text, int score, SourceModel chronicle)
  {
    super(text, score);
    this.chronicle = chronicle;
  }

  /**
   * PsychicSuggestion is immutable ensure that it is readable before setting
   */
  @Override
  public void setText(String text)
  {
    if (getImage() != null)
    {
      throw new IllegalStateException("PsychicSuggestion is immutable. Changes cannot be made to its image once set");
    }
    
    if (text == null)
    {
      throw new IllegalArgumentException("PsychicSuggestion text cannot be null");
    }
    
    text = text.trim();
    if (text.equals(""))
    {
      throw new IllegalArgumentException("PsychicSuggestion text cannot be empty");
    }
    
    if (text.length() > 255)
    {
      throw new IllegalArgumentException("PsychicSuggestion text is limited to 255 characters: [" + text + "]");
    }
    
    this.text = text;
  }

  /**
   * @param confirmed If the prediction has been previously confirmed
   */
  public void setConfirmed(boolean confirmed)
  {
    this.confirmed = confirmed;
  }
  
  /**
   * @param hinted if this suggestion is in the shortlist
   */
  public void setHinted(boolean hinted)
  {
    this.hinted = hinted;
  }

  /**
   * @param expanded If the expanded-table is required to find the psychic suggestion
   */
  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }
  
  /**
   * @return the model that this suggestion originated from
   */
  public SourceModel getChronicle()
  {
    return chronicle;
  }
  
  /**
   * @return the confirmed
   */
  public boolean isConfirmed()
  {
    return confirmed;
  }

  /**
   * @return the hinted
   */
  public boolean isHinted()
  {
    return hinted;
  }

  /**
   * @return the expanded
   */
  public boolean isExpanded()
  {
    return expanded;
  }
  
  /**
   * @return image, score and lower-case source as a comma-separated key
   */
  public String toKeyString()
  {
    return getImage() + "," + score + "," + chronicle.toString().toLowerCase();
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString()
  {
    return getImage() + "," + score;
  }
}
