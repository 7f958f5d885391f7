package com.zendezo.slideit.preference;

/**
 * Slide trail drawing styles; code is the value stored under pref_slidetraileffect_key.
 */
public enum TrailStyle {
	DEFAULT(0),
	NON_SLIDETRAIL(1),
	BLUR_EFFECT(2),
	NEON_EFFECT(3);

	public final int code;

	private TrailStyle(int code) {
		this.code = code;
	}
}
