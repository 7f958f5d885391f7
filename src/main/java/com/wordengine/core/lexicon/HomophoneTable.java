package com.wordengine.core.lexicon;

import java.util.HashMap;

/**
 * English words that are often typed in place of another, keyed by the lowercase typed word.
 * Primary: apostrophes left out; secondary: misspellings; tertiary to quinary: homophones.
 */
public final class HomophoneTable {

    private static final HashMap PRIMARY = table(new String[] {
        "dont", "don't", "cant", "can't", "wont", "won't", "im", "I'm", "ive", "I've",
        "didnt", "didn't", "doesnt", "doesn't", "isnt", "isn't", "wasnt", "wasn't",
        "arent", "aren't", "couldnt", "couldn't", "shouldnt", "shouldn't", "wouldnt", "wouldn't",
        "thats", "that's", "whats", "what's", "theyre", "they're", "youre", "you're"});

    private static final HashMap SECONDARY = table(new String[] {
        "teh", "the", "recieve", "receive", "wierd", "weird", "definately", "definitely",
        "seperate", "separate", "untill", "until", "occured", "occurred", "beleive", "believe",
        "freind", "friend", "tommorow", "tomorrow"});

    private static final HashMap TERTIARY = table(new String[] {
        "its", "it's", "your", "you're", "whose", "who's"});

    private static final HashMap QUATERNARY = table(new String[] {
        "there", "their", "then", "than", "loose", "lose"});

    private static final HashMap QUINARY = table(new String[] {
        "affect", "effect", "accept", "except", "weather", "whether"});

    private HomophoneTable() {
    }

    private static HashMap table(String[] pairs) {
        HashMap map = new HashMap();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static HashMap getPrimary() {
        return PRIMARY;
    }

    public static HashMap getSecondary() {
        return SECONDARY;
    }

    public static HashMap getTertiary() {
        return TERTIARY;
    }

    public static HashMap getQuaternary() {
        return QUATERNARY;
    }

    public static HashMap getQuinary() {
        return QUINARY;
    }
}
