package com.app.client.model;

import com.app.language.NamedItem;

/**
 * A single word without whitespace, at most 30 characters long.
 * Its text cannot change once set.
 */
public class Word implements NamedItem {

  /**
   * The respective string image.
   */
  protected String text;

  /**
   * Constructor
   */
  public Word() {
    //nop
  }

  /**
   * Constructor that sets the text of this word
   * @param text the text of this word
   */
  public Word(String text) {
    // The text is checked the same way as in setText.
    this.setText(text);
  }

  /**
  * Tests whether the text contains a whitespace character.
  */
  private static boolean containsWhitespace(String text) {
    boolean result = false;
    // The loop stops at the first whitespace character found.
    for (int i = 0; i < text.length(); i++) {
      if (Character.isWhitespace(text.charAt(i))) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * @return String text field
   */
  public String getText() {
    return this.text;
  }

  /**
   * Sets the trimmed text; it can be set only once
   * @param text String
   */
  public void setText(String text) {
    // This is once-only: a second call throws, even with the same text.
    if (this.text != null) {
      throw new IllegalStateException("Word is immutable. " + "Changes cannot be made to its image once set");
    }
    if (text == null) {
      throw new IllegalArgumentException("Word text cannot be null");
    }
    // The text is trimmed before the checks, so "  cat " is stored as "cat" and the length limit
    // counts the trimmed text.
    text = text.trim();
    if (text.equals("")) {
      throw new IllegalArgumentException("Word text cannot be empty");
    }
    // 30 characters is allowed and 31 is rejected.
    if (text.length() > 30) {
      throw new IllegalArgumentException("Word text is limited to 30 characters: " +"["+text+"]");
    }
    // Trimming removed only the outer whitespace, so "a b" is still rejected here.
    if (containsWhitespace(text)) {
      throw new IllegalArgumentException("Word text cannot contain whitespace: " +"["+ text+"]");
    }

    this.text = text;
  }
  
  /**
   * Get the image of the word
   * @return the text
   */
  public String getImage() {
    return text;
  }
  
  /**
   * Get name, the text
   * @return string text 
   */
  public String getName() {
    return text;
  }

  /**
   * Words are equal when their texts are equal.
   * @param o Object
   * @return boolean
   */
  public final boolean equals(Object o) {
    // instanceof lets a Word equal a ScoredWord with the same text. equals and hashCode are final,
    // so subclasses keep text-only equality.
    if (o == null || !(o instanceof Word)) {
      return false;
    }
    Word x = (Word) o;
    return x.text.equals(this.text);
  }

  /**
   * @return text hashcode
   */
  public final int hashCode() {
    return text.hashCode();
  }

  /**
   * @return the text
   */
  public String toString() {
    return text;
  }
}
