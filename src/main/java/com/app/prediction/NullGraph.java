/*
 * Implements LevelTrie with no content: size and node count are 0, every node lookup returns -1 or
 * 0, and save, load, clear and every setter do nothing. From outside the class, only the
 * constructor taking an ignored byte creates it. ThreadedPredictor wraps one in a single-level
 * MultiLevelTrie.
 */
package com.app.prediction;

import com.app.storage.ByteStore;
import com.telmevan.weighted.levels.LevelTrie;

// Empty placeholder used until the real model is loaded
final class NullGraph implements LevelTrie {

  private NullGraph() { super(); }

  /**
   * The byte argument is never read; it only provides a constructor callable from outside the
   * class.
   */
  NullGraph(byte unused) {
    this();
  }

  @Override
  public void save(ByteStore out, String name) { }

  @Override
  public void load(ByteStore in, String name) { }

  @Override
  public void clear() { }

  @Override
  public int size() { return 0; }

  @Override
  public int nodeCount() { return 0; }

  @Override
  public int allocateNode(int letterIndex) { return -1; }

  @Override
  public int firstChild(int node) { return -1; }

  @Override
  public void setLetter(int node, int letter) { }

  @Override
  public void setNextSibling(int node, int next) { }

  @Override
  public void setFirstChild(int node, int child) { }

  @Override
  public int getNextSibling(int node) { return -1; }

  @Override
  public int weight(int node) { return 0; }

  @Override
  public void setWeight(int node, int weight) { }

  @Override
  public int childCount(int node) { return 0; }

  @Override
  public int wordIndex(int node) { return -1; }
}
