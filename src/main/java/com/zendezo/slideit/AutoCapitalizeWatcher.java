/*
 * Forces the text of an edited field into upper case: after every change it scans the whole text
 * and swaps each lower-case character for its upper-case form.
 */
package com.zendezo.slideit;

import android.text.Editable;
import android.text.TextWatcher;

class AutoCapitalizeWatcher implements TextWatcher {
    final ShortCutActivity activity;

    AutoCapitalizeWatcher(ShortCutActivity shortCutActivity) {
        activity = shortCutActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable != null) {
            int length = editable.length();
            for (int i = 0; i < length; i++) {
                char ch = editable.charAt(i);
                if (Character.isLowerCase(ch)) {
                    // Each swap replaces one character with one character, so the cached length
                    // stays valid; the edit re-enters this method, which then finds nothing left
                    // to change.
                    editable.replace(i, i + 1, new String(
                            new char[]{Character.toUpperCase(ch)}));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
