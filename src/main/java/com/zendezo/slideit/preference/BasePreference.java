package com.zendezo.slideit.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Dialog preference base of the settings that show their own dialog view.
 */
public class BasePreference extends DialogPreference {

	public BasePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
