/*
 * Another fixed code set, stored in LanguageManager's secondaryLanguages field.
 */
package com.a.c.language;

import java.util.HashSet;

final class SecondaryLanguageSet extends HashSet
{
    SecondaryLanguageSet() {
        this.add("tr");
        this.add("nb");
        this.add("fi");
        this.add("tl");
        this.add("pl");
        this.add("pt_BR");
    }
}
