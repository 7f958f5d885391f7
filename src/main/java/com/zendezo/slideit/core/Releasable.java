package com.zendezo.slideit.core;

/**
 * Define the methods needed to "release" a Component
 * or view.
 */
public interface Releasable {
	/**
	 * Make sure all external resources are released
	 */
	public void release();
}
