package com.zendezo.slideit.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Plain preference base of the settings that act on a click; a refresh runs the click.
 */
public class PreferenceBase extends Preference implements Refreshable {

	public PreferenceBase(Context context) {
		super(context);
	}

	public PreferenceBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void refresh() {
		onClick();
	}
}
