package com.zendezo.slideit.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference holding the share/like rows (ShareLikeItem) that ShareLikeAdapter shows.
 */
public class PrefShareLike extends Preference {
	List items = new ArrayList();

	public PrefShareLike(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefShareLike(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
