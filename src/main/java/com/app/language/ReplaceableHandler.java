/*
 * Fills the owner's replaceable map, adding one Character key and its value set for each
 * replaceable element.
 */
package com.app.language;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

final class ReplaceableHandler implements ValueSetter {
    private LanguageSpecifics owner;

    ReplaceableHandler(LanguageSpecifics owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void reset() { owner.replaceable = new HashMap(); }

    // The first character maps to the characters from index 2 on
    @Override
    public final void accept(String value) {
        // For "abcd" the key is 'a' and the set is {'c','d'}, with 'b' at index 1 skipped; an
        // empty value throws, and a repeated key replaces its earlier set.
        Set list = new HashSet();
        for (int i = 2; i < value.length(); ++i)
            list.add(value.charAt(i));
        owner.replaceable.put(value.charAt(0), list);
    }
}
