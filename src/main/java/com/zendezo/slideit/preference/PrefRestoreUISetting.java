/*
 * Dialog preference that clears only the layout-related preferences once the user confirms. When
 * something was cleared, Preferences2 is reset, a toast appears and a hosting Preferences activity
 * is finished. Every other outcome just dismisses the dialog.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

public class PrefRestoreUISetting extends BasePreference {

	public PrefRestoreUISetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PrefRestoreUISetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_restore_uipref, null);
		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Context context = getContext();
			
			// reset runs only when clearing reports success, so a failed clear leaves Preferences2
			// untouched and falls through to dismiss.
			boolean deleted = Preferences2.clearLayoutPreferences(context);
			if(deleted) {
				Preferences2.reset();
				SlideItUtil.showToastMessage(getContext().getApplicationContext(),
						R.string.pref_restoreui_msg, 5000);
				
				if (context instanceof Preferences) {
					((PreferenceActivity) context).finish();
					break;
				}
			}
			// falls through: dismiss the dialog
		case DialogInterface.BUTTON_NEGATIVE:
		default:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}
}
