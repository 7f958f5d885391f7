/*
 * Kinds of token, each with a fixed integer code. The static block indexes every constant by its
 * code in BY_VALUE.
 */
package com.a.c.token;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TokenType {
    UNKNOWN(0),
    NUMBER(100),
    CURRENCY(101),
    WORD(200),
    ABBREVIATION_OR_ENDOFSENTENCE(500),
    SALUTATION_OR_ENDOFSENTENCE(510),
    HYPHENATION(520),
    UNDERSCORED(530),
    APOSTROPHE(540),
    EMAIL_ADDRESS(550),
    INTERNET_ADDRESS(560),
    MARKUP(570),
    EMOTICON(580),
    MENU_SEPARATOR(590),
    DATE(600),
    COMMA(610),
    SENTENCE(700);
    
    /**
     * Keyed by boxed Integer code. All seventeen codes are distinct, so no entry replaces another.
     */
    private static final Map BY_VALUE;
    private int value;

    static
    {
        BY_VALUE = new HashMap();
        for (final TokenType t : EnumSet.allOf(TokenType.class)) {
            TokenType.BY_VALUE.put(t.value, t);
        }
    }
    
    TokenType(final int value) {
        this.value = value;
    }
    
}
