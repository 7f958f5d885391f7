/*
 * Stores the alphabet element's text on the owner, emptying it before each parse so that the last
 * such element wins.
 */
package com.app.language;

final class AlphabetHandler implements ValueSetter {
    private LanguageSpecifics owner;

    AlphabetHandler(LanguageSpecifics owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void reset() { owner.alphabet = ""; }

    @Override
    public final void accept(String value) { owner.alphabet = value; }
}
