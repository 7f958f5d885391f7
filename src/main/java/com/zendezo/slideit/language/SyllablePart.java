/*
 * Fill states of SyllableBuilder: empty, initial, vowel, final, double final.
 */
package com.zendezo.slideit.language;

enum SyllablePart
{
    EMPTY, FIRST, MIDDLE, LAST, FINAL
}
