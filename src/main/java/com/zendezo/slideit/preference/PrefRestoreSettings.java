/*
 * Dialog preference that restores all settings once the user confirms. A successful
 * Preferences2.resetPreferences shows a toast and, when the host is the Preferences activity,
 * finishes it instead of dismissing the dialog. A failed reset, cancel or any other button only
 * dismisses the dialog.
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

public class PrefRestoreSettings extends BasePreference {

	public PrefRestoreSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefRestoreSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_restoresetting, null);
		return view;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
        // A positive click whose reset fails, or whose host is not Preferences, reaches the
        // dismiss below.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            	Context context = getContext();
            	if(Preferences2.resetPreferences(context)) {
            		SlideItUtil.showToastMessage(getContext().getApplicationContext(), 
	                        R.string.pref_restore_msg, 5000);
            		if(context instanceof Preferences) {
            			((PreferenceActivity)context).finish();
            			break;
            		}
            	}
            	// falls through: dismiss the dialog
            case DialogInterface.BUTTON_NEGATIVE:
            default:
            	if(dialog != null) {
            		dialog.dismiss();
            	}
            	break;
        }
    }
}
