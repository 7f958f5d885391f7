package com.app.client.model;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A non-empty sequence of words
 */
public final class WordSequence extends WordList {

  /**
   * Constructor takes the words of the sequence
   * @param words
   */
  public WordSequence(List words) {

    // Java requires the super call first, so the emptiness check comes after it.
    super(words);

    if (words.isEmpty()) {
      throw new IllegalArgumentException("A word sequence cannot be empty");
    }
  
  }

  /**
   * @param words Word
   */
  public WordSequence(Word ... words) {
    // The varargs array is wrapped as a list, so a call with no arguments throws the
    // empty-sequence exception.
    this(Arrays.asList(words));
  }

  /**
   * Returns an iterator over the last size words of the sequence
   * @param size
   */
  public final Iterator tailIterator(int size) {
    if (size < 0 || size > words.size())  {
      throw new IllegalArgumentException("Illegal tail size: "+size);
    }

    final Iterator result = iterator();
    // This skips the first size()-size words: with 5 words, a tail of 2 skips 3. A tail of 0
    // returns an exhausted iterator.
    for (int i = 0, arg = words.size() - size; i < arg; i++) {
      result.next();
    }
    return result;
  }
}
