/*
 * Groups context data as public fields: index lists for context words, their roots and parent
 * words, plus a hint string with its prefix and root indexes.
 */
package com.app.language;

import java.util.List;

public class ContextInfo {
    public List contextWordIndexes;
    public List contextWordRootIndexes;
    public List contextParentWordIndexes;
    public String hintString;
    public int hintPrefixIndex;
    public int hintWordRootIndex;

    @Override
    public String toString() {
        return "{" +
            "contextWordIndexes: " + contextWordIndexes.toString() +
            ",contextWordRootIndexes: " + contextWordRootIndexes.toString() +
            ",hintString: " +  hintString +
            ",hintPrefixIndex: " +  hintPrefixIndex +
            ",hintWordRootIndex: " +  hintWordRootIndex + 
            "contextParentWordIndexes: " + contextParentWordIndexes + 
            "}";
    }
}
