/*
 * Fixed set of language codes, held as a HashSet and filled once at construction.
 */
package com.a.c.language;

import java.util.HashSet;

final class CjkLanguageSet extends HashSet
{
    CjkLanguageSet() {
        this.add("ja");
        this.add("zh");
    }
}
