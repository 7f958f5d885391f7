/*
 * Three states a dictionary can be in: absent, built in, or present.
 */
package com.zendezo.slideit.language;

public enum DictionaryState
{
    DICTIONARY_NOT_EXISTS, DICTIONARY_EXISTS_BUILTIN, DICTIONARY_EXISTS
}
