package com.app.client.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of words; equal when the words are equal.
 */
public class WordList implements Iterable<Word> {

  /**
   * The words, in order.
   */
  protected List words;

  public WordList(List words) {
    this.words = words;
  }

  public Iterator<Word> iterator() {
    return words.iterator();
  }

  public int size() {
    return words.size();
  }

  public boolean isEmpty() {
    return words.isEmpty();
  }

  /**
   * @return a copy of the words
   */
  public List toList() {
    return new ArrayList(words);
  }

  public List getWords() {
    return words;
  }

  public boolean equals(Object obj) {
    return obj instanceof WordList && words.equals(((WordList) obj).words);
  }

  public int hashCode() {
    return words.hashCode();
  }

  public String toString() {
    return words.toString();
  }
}
