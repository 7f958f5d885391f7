/*
 * A single-method contract for things that can be asked to refresh themselves.
 */
package com.zendezo.slideit.preference;

public interface Refreshable {
    public void refresh();
}
