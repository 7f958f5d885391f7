/*
 * Plain holder for outline settings, with defaults set on the fields.
 */
package com.zendezo.slideit.theme;

public class ThemeOutline {
	public int color = 0;
	public float radius = -1;
	public int offset = 0;
	public float scale = 0.823f;
}
