/*
 * Stores the language-model-size element's text on the owner as a string, emptied before each
 * parse.
 */
package com.app.language;

final class LanguageModelSizeHandler implements ValueSetter {
    private LanguageSpecifics owner;

    LanguageModelSizeHandler(LanguageSpecifics owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void reset() { owner.languageModelSize = ""; }

    @Override
    public final void accept(String value) { owner.languageModelSize = value; }
}
