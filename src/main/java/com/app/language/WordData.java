/*
 * Pairs a word with an integer count as two public mutable fields.
 */
package com.app.language;

public class WordData {
    public String word;
    public int count;
}
