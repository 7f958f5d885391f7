/*
 * Callback receiving a view's new x and y position.
 */
package com.zendezo.slideit.view;

public interface PositionListener {
	void onPositionChanged(int newX, int newY);
}
