package com.zendezo.slideit.preference;

import com.zendezo.slideit.vt.lite.R;

/**
 * Window animations for the keyboard; code is the value stored under pref_animationime_key and
 * windowAnimations the window-animation style applied to the keyboard window.
 */
public enum AnimationStyle {
	DEFAULT(0, android.R.style.Animation_InputMethod, R.string.animationime_default),
	DIALOG_STYLE(1, android.R.style.Animation_Dialog, R.string.animationime_dialog),
	TOAST_STYLE(2, android.R.style.Animation_Toast, R.string.animationime_toast),
	TRANSLUCENT_STYLE(3, android.R.style.Animation_Translucent, R.string.animationime_translucent);

	public final int code;
	public final int windowAnimations;
	public final int nameRes;

	private AnimationStyle(int code, int windowAnimations, int nameRes) {
		this.code = code;
		this.windowAnimations = windowAnimations;
		this.nameRes = nameRes;
	}

	/**
	 * Returns null for an index that matches no style.
	 */
	public static AnimationStyle fromIndex(int index) {
		for (AnimationStyle style : values()) {
			if (style.code == index) return style;
		}
		return null;
	}
}
