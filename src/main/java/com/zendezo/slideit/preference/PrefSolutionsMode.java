package com.zendezo.slideit.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List setting of pref_solutionsmode_key (an int SuggestionLevel code) that can also be set from
 * its int value.
 */
public class PrefSolutionsMode extends PrefCustomListPreference {

	public PrefSolutionsMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(int value) {
		setValue(Integer.toString(value));
	}
}
