package com.predictive.core.autotext;

import java.util.HashMap;

/**
 * Shorthand the user types, keyed in lowercase, and the text it expands to.
 */
public final class AutotextMap {

    private static HashMap instance;

    private AutotextMap() {
    }

    public static synchronized HashMap getInstance() {
        if (instance == null) {
            instance = new HashMap();
            instance.put("btw", "by the way");
            instance.put("omw", "on my way");
            instance.put("idk", "I don't know");
            instance.put("brb", "be right back");
            instance.put("thx", "thanks");
            instance.put("ty", "thank you");
            instance.put("np", "no problem");
        }
        return instance;
    }
}
