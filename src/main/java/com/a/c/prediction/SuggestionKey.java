/*
 * Identifies a suggestion by its owning query, word and source table, for the sets of considered
 * predictions in SuggestionQuery. The score is kept for isProbablyMisspelled but is left out of
 * equals and hashCode. So the same word from the same table with different scores counts as a
 * duplicate.
 */
package com.a.c.prediction;

import com.a.c.token.FrequencySuggestion;

public final class SuggestionKey {
  private SuggestionQuery owner;
  /**
   * Suggested word
   */
  private String word;
  /**
   * Source table
   */
  private int type;
  /**
   * Suggestion score
   */
  private int score;


  public SuggestionKey(SuggestionQuery query, FrequencySuggestion suggestion){
      this.owner = query;
      this.word = suggestion.getImage();
    this.type = suggestion.getSourceTable();
    // The cast to int narrows the frequency; a fractional part is dropped.
    this.score = (int)suggestion.getFrequency();
  }

  public final String getWord() {
      return word;
  }

  public final int getType() {
      return type;
  }

  public final int getScore() {
      return score;
  }

  @Override
  public final boolean equals(final Object obj) {
      if (this == obj){
          return true;
      }else if (obj == null){
          return false;
      }else if (this.getClass() != obj.getClass()){
          return false;
      }else{
          SuggestionKey other = (SuggestionKey) obj;
          // Keys are equal only if their owners are equal. Keys created by different query engines
          // therefore never match.
          if (!owner.equals(other.owner)) {
              return false;
          }else if (word == null) {
              if (other.word != null) {
                  return false;
              }
          }else if (!word.equals(other.word)) {
              return false;
          }
          if (type != other.type) {
              return false;
          }

          return true;
      }
  }

  @Override
  public final int hashCode() {
      int initialValue = 31;
      int result = 1;
      // Hashes the same three fields that equals compares, with multiplier 31, so equal keys
      // always produce equal hashes.
      result = initialValue * result + owner.hashCode();
      result = initialValue * result + ((word == null) ? 0 : word.hashCode());
      result = initialValue * result + type;

      return result;  
  }
}
