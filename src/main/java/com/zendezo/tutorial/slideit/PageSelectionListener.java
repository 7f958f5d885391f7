/*
 * Callback interface that reports the position of a newly selected page.
 */
package com.zendezo.tutorial.slideit;

public interface PageSelectionListener {

    void onPageSelected(int position);
}
