/*
 * Identifies one user model slot by a language plus optional extra properties. It is the key of
 * UserLanguageModelDirectory's flip map, and through toString it forms part of
 * UserLanguageArchiver's storage keys. equals and hashCode compare the language exactly and the
 * properties element by element. compareWith ignores the case of the language and compares only
 * the property counts.
 */
package com.a.c.language.user;

import java.util.Arrays;

public final class LanguageChannel
{
    private String language;
    private String[] properties;
    
    public LanguageChannel(final String language, final String... properties) {
        if (language == null || language.length() == 0) {
            throw new IllegalArgumentException("language cannot be null or empty");
        }
        this.language = language;
        // The varargs array is kept as given. Called with only a language, it is an empty array,
        // not null.
        this.properties = properties;
    }
    
    /**
     * Orders by language ignoring case, then by property count, where a null array counts as zero.
     * Example: ("en") sorts before ("en","gb"), while ("EN") and ("en") compare equal even though
     * equals is false for them.
     */
    public final int compareWith(final LanguageChannel languageChannel) {
        int result = this.language.compareToIgnoreCase(languageChannel.language);
        if (result == 0) {
            result = ((this.properties == null) ? 0 : this.properties.length) - ((languageChannel.properties == null) ? 0 : languageChannel.properties.length);
        }
        return result;
    }
    
    public final String getLanguage() {
        return this.language;
    }
    
    public final String[] getProperties() {
        return this.properties;
    }
    
    @Override
    public final boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null) {
                result = false;
            }
            else if (this.getClass() != o.getClass()) {
                result = false;
            }
            else {
                final LanguageChannel languageChannel = (LanguageChannel)o;
                if (this.language == null) {
                    if (languageChannel.language != null) {
                        return false;
                    }
                }
                else if (!this.language.equals(languageChannel.language)) {
                    return false;
                }
                if (!Arrays.equals(this.properties, languageChannel.properties)) {
                    result = false;
                }
            }
        }
        return result;
    }
    
    @Override
    public final int hashCode() {
        int hashCode;
        if (this.language == null) {
            hashCode = 0;
        }
        else {
            hashCode = this.language.hashCode();
        }
        // Uses the same exact language and array contents that equals compares, so equal channels
        // hash alike.
        return (hashCode + 31) * 31 + Arrays.hashCode(this.properties);
    }
    
    @Override
    public final String toString() {
        // Example: ("en") gives "en" and ("en","gb") gives "en_gb".
        if (this.properties.length == 0) {
            return this.language;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(this.language);
        for (final String str : this.properties) {
            sb.append("_").append(str);
        }
        return sb.toString();
    }
}
