/*
 * Implements RawLetterTrie with no usable node: size reports 1, yet isValid is false for every
 * node, letters are 0, weights -1 and links -1. ThreadedCompleter's starting letter cache wraps
 * it.
 */
package com.app.prediction;

import com.telmevan.letter.packed.RawLetterTrie;

// Empty placeholder used until the real model is loaded
final class NullLetterModel implements RawLetterTrie {

  private NullLetterModel() { super(); }

  NullLetterModel(byte unused) {
    this();
  }

  @Override
  public int size() { return 1; }

  @Override
  public char letterAt(int node) { return 0; }

  @Override
  public boolean isValid(int node) { return false; }

  @Override
  public int firstChild(int node) { return -1; }

  @Override
  public int childCount(int node) { return 0; }

  @Override
  public int parent(int node) { return -1; }

  @Override
  public int weight(int node) { return -1; }
}
