package com.zendezo.slideit.preference;

/**
 * Limits of the slide trail width setting (pref_slidetrailwidth_key).
 */
public class PrefSlideTrail {

	/**
	 * The widest trail in pixels: 12 on phones, 16 on tablets, the same caps PaintCache puts on a
	 * theme's trail width.
	 */
	public static float getMaxWidth() {
		return ScreenMetrics.isTablet() ? 16f : 12f;
	}
}
