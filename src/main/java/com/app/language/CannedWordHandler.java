/*
 * Collects the text of every canned-word element into a fresh linked list on the owner, in
 * document order and keeping duplicates.
 */
package com.app.language;

import java.util.LinkedList;

final class CannedWordHandler implements ValueSetter {
    private LanguageSpecifics owner;

    CannedWordHandler(LanguageSpecifics owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void reset() {
        owner.cannedWords = new LinkedList();
    }

    @Override
    public final void accept(String value) { owner.cannedWords.add(value); }
}
