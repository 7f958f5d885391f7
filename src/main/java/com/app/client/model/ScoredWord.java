package com.app.client.model;

public class ScoredWord extends Word implements Comparable {

  /**
   * Fields
   */

  protected int score;

  /**
   * Constructor .. base passed
   */
  public ScoredWord() {
    super();
  }


  /**
   * Constructor takes a word and its score
   * @param word string that represents the word
   * @param scoreIn value of the score to give to the word
   */
  public ScoredWord(String word, int scoreIn) {
    // The text goes through Word.setText: it is trimmed, must not be empty, holds at most 30
    // characters and has no whitespace.
    this.setText(word);
    this.setScore(scoreIn);
  }

  /**
   * Compares by score, higher scores first
   * @param other ScoredWord
   * @return int
   */
  public int compareScores( ScoredWord other ) {
    // The result is negated so higher scores sort first: a word scored 9000 compared with one
    // scored 7 gives a negative value.
    return getScore().compareTo(new Integer(other.getScore())) * -1;
  }

  /**
   * Returns the image of the word
   */
  public String getText() {
    return getImage();
  }

  /**
   * Sets the score; negative scores are rejected
   */
  public void setScore( int score ) {
    // Zero is allowed and only negative values are rejected.
    if (score < 0) {
      throw new IllegalArgumentException("Illegal score value: " + score);
    }
    this.score = score;
  }
  
  /**
   * Gets the score
   * @return Integer
   */
  public Integer getScore() {
    return score;
  }

  /**
   * Compares by score, higher scores first
   * @param other Object, must be a ScoredWord
   * @return int */
  public int compareTo(Object other) {
    // A non-ScoredWord argument throws ClassCastException.
    return compareScores((ScoredWord)other);
  }
  
  public String toString() {
    return getImage() + ":" + score;
  }
}
