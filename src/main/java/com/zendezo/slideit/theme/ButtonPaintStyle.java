package com.zendezo.slideit.theme;

/**
 * Look of the keyboard resize popup (ThemeProperties PopupResize): the theme drawable names of its
 * handles, and its background as drawables or a solid color. A null name or background and a zero
 * color leave the packaged resources in use.
 */
public class ButtonPaintStyle {

	public String heightName = null;
	public String widthLeftName = null;
	public String widthRightName = null;
	public String ratioLeftName = null;
	public String ratioRightName = null;
	public String closeName = null;
	public String maximizeName = null;
	public String minimizeName = null;

	public ThemeBackgroundData background = null;
	public int backgroundColor = 0;

	public ButtonPaintStyle() {
	}

	public static ButtonPaintStyle createDefault() {
		return new ButtonPaintStyle();
	}
}
