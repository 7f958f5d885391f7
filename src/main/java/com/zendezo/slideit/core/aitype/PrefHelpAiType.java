/*
 * Dialog preference that shows the AiType help layout. onCreateDialogView inflates that layout
 * and, when its root is a ViewHelpAiType, passes this preference to it through setDialogPreference
 * before returning the view; any other root is returned as inflated.
 */
package com.zendezo.slideit.core.aitype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zendezo.slideit.preference.BasePreference;
import com.zendezo.slideit.vt.lite.R;

public class PrefHelpAiType extends BasePreference {

	public PrefHelpAiType(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefHelpAiType(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.view_aitype_help, null);
		if (rootView != null && rootView instanceof ViewHelpAiType) {
			ViewHelpAiType helperUI = (ViewHelpAiType) rootView;
			helperUI.setDialogPreference(this);
		}
		return rootView;
	}
}
