/*
 * Stores the punctuation element's text on the owner, emptied before each parse, so the last such
 * element wins.
 */
package com.app.language;

final class PunctuationHandler implements ValueSetter {
    private LanguageSpecifics owner;

    PunctuationHandler(LanguageSpecifics owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void reset() { owner.punctuation = ""; }

    @Override
    public final void accept(String value) { owner.punctuation = value; }
}
