/*
 * Maps alternate language codes to the codes that LanguageManager.normalizeLanguage returns in
 * their place.
 */
package com.a.c.language;

import java.util.HashMap;

final class LanguageAliasMap extends HashMap
{
    LanguageAliasMap() {
        this.put("iw", "he");
        this.put("ji", "yi");
        this.put("in", "id");
    }
}
