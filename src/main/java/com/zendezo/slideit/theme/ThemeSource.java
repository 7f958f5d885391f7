/*
 * Describes one theme source by display name, priority, install state and an optional preview
 * drawable set after construction.
 */
package com.zendezo.slideit.theme;

import android.graphics.drawable.Drawable;

public class ThemeSource {
	private String name;
	private Drawable preview;
	private boolean isInstalled;
	private int priority;

	/**
	 * This form marks the source as not installed.
	 */
	public ThemeSource(int id, int priority, String title) {
		super();
		this.priority = priority;
		this.name = title;
		this.preview = null;
		this.isInstalled = false;
	}

	public ThemeSource(int id, int priority, String title, boolean installed) {
		super();
		this.priority = priority;
		this.name = title;
		this.preview = null;
		this.isInstalled = installed;
	}

	public int getPriority() {
		return priority;
	}

	public void setPreview(Drawable drawable) {
		preview = drawable;
	}

	public String getName() {
		return name;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public Drawable getPreview() {
		return preview;
	}
}
