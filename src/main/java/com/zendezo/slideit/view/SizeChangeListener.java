/*
 * Callback receiving a layout's new width and height.
 */
package com.zendezo.slideit.view;

public interface SizeChangeListener {
	void onLayoutChanged(int w, int h);
}
