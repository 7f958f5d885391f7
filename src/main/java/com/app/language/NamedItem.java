/*
 * Declares a single accessor that returns an item's name.
 */
package com.app.language;

public interface NamedItem {
    String getName();
}
