/*
 * Holds the settings of one style: sizes, padding, alpha, font, border layers, background and text
 * styles, and a per-component style array. The constructor assigns the same defaults as the field
 * initializers. createDefault adds a gray stroke background and black bold text on top of those
 * defaults.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;

public class ThemeStyle {

	public float alpha = 0.55f;
	public float paddingLeft = 7;
	public float textColor = 62;
	public float paddingTop = 7;
	public float paddingRight = 7;
	public float paddingBottom = 62;
	public float iconSize = 62;
	public float iconPadding = 62;
	public float itemHeight = 125;
	public float cornerRadius = 12;
	public float shadowOffset = 0;

	public float dividerHeight = 45;
	public boolean visible = true;

	public StrokeStyle background;
	public String fontName;
	public ThemeMode mode;
	public ThemeLayerBackground leftBorder = null;
	public ThemeLayerBackground rightBorder = null;
	public TextPaintStyle text;
	public String title;

	private SuggestionStyle[] components = null;

	public ThemeStyle() {
		super();
		background = null;
		text = null;
		title = null;
		fontName = null;
		alpha = 0.55f;
		paddingLeft = 7;
		textColor = 62;
		paddingTop = 7;
		paddingRight = 7;
		paddingBottom = 62;
		iconSize = 62;
		iconPadding = 62;
		itemHeight = 125;
		cornerRadius = 12;
		shadowOffset = 0;
		leftBorder = null;
		rightBorder = null;
		dividerHeight = 45;
		mode = ThemeMode.DEFAULT;
	}

	/**
	 * The array holds this package's SuggestionStyle, while the key is the core one. Its
	 * styleIndex must lie within the array, or this throws.
	 */
	public SuggestionStyle getComponent(com.zendezo.slideit.core.SuggestionStyle styleKey) {
		return components != null ? components[styleKey.styleIndex] : null;
	}

	public void setComponents(SuggestionStyle[] components) {
		this.components = components;
	}

	/**
	 * Null entries are skipped and errors ignored; the array itself stays set.
	 */
	public void recycle() {
		try {
			if (components != null) {
				int len = components.length;
				for (int i = 0; i < len; i++) {
					if (components[i] != null)
						components[i].recycle();
				}
			}
		} catch (Exception e) {
		}
	}

	static public ThemeStyle createDefault() {
		ThemeStyle theme = new ThemeStyle();
		theme.background = createDefaultBackground();
		theme.text = createDefaultText();
		return theme;
	}

	static public StrokeStyle createDefaultBackground() {
		// Mid-gray, 0x89 in each channel.
		int color = Color.rgb(0x89, 0x89, 0x89);
		return new StrokeStyle(1, color, -1);
	}

	static public TextPaintStyle createDefaultText() {
		return new TextPaintStyle(-1, Color.BLACK, 0.5f, new FontStyle("default", "bold"));
	}
}
