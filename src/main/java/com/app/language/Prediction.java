package com.app.language;

/**
 * A word found in the model, the context depth (n-gram table) it came from and its weight there.
 */
public class Prediction {
    public String word;
    public int depth;
    public int weight;
}
