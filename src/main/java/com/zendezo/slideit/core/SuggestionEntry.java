/*
 * Holds one suggestion's text and style and builds the string shown for it, marking partial and
 * disabled entries with trailing dots and optionally passing the result through TextFormatter for
 * right-to-left display.
 */
package com.zendezo.slideit.core;

import com.zendezo.slideit.language.TextFormatter;

public final class SuggestionEntry {
    final SuggestionsList suggestions;
    private String text;
    public SuggestionStyle type;

    public SuggestionEntry(SuggestionsList parent, String text, SuggestionStyle type) {
        this.suggestions = parent;
        this.text = text;
        this.type = type;
    }

    public String getDisplayText(boolean formatRtl, boolean reorderRtl, boolean reverseRtl) {
        String display = this.text;
        if (type == SuggestionStyle.PARTIAL) {
            display = text + "..";
        } else if (type == SuggestionStyle.DISABLED) {
            display = text + "...";
        }

        if (formatRtl) {
            if (reorderRtl) {
                // Reordering runs before reversal, and neither runs unless formatRtl is set.
                display = TextFormatter.reorderText(display);
            }
            if (reverseRtl) {
                display = TextFormatter.reverseString(display);
            }
        }

        return display;
    }

    public void truncateTo(int maxLength) {
        int len = this.text.length();
        // Cuts to exactly maxLength characters ending in three dots: "wonderful" (9) with
        // maxLength 6 becomes "won...". A maxLength below 3 makes substring throw, and text of 3
        // or fewer characters is never changed.
        if (len > 3 && maxLength <= len) {
            this.text = text.substring(0, maxLength - 3) + "...";
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[")
                .append(text)
                .append(", ")
                .append(type.toString())
                .append(" ]");
        return sb.toString();
    }

}
