package com.zendezo.slideit.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.List;

/**
 * Preference holding the share/like rows (ShareLikeItem) that ShareLikeAdapter shows.
 */
public class PrefShareLike extends Preference {
	List items;

	public PrefShareLike(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
