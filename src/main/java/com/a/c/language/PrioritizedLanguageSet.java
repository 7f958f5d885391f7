/*
 * Language codes that make LanguageManager.isPrioritized return true for the current normalized
 * language; filled once at construction.
 */
package com.a.c.language;

import java.util.HashSet;

final class PrioritizedLanguageSet extends HashSet
{
    PrioritizedLanguageSet() {
        this.add("he");
        this.add("iw");
        this.add("es");
        this.add("ar");
        this.add("de");
        this.add("el");
        this.add("ko");
        this.add("ru");
        this.add("it");
        this.add("nl");
        this.add("fr");
        this.add("sv");
        this.add("pt");
    }
}
