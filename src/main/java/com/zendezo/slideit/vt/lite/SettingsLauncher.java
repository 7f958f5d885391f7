/*
 * Opens a system settings screen when a dialog button is clicked, choosing the screen from
 * settingsKind and starting it through the given preferences object. Any exception from building
 * or starting the intent is swallowed, so a missing settings activity just leaves the dialog's
 * click with no effect.
 */
package com.zendezo.slideit.vt.lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SettingsLauncher implements DialogInterface.OnClickListener {
	
	final Preferences preferences;
	final int settingsKind;
	
	SettingsLauncher(Preferences preferences, int settingsKind) {
		this.preferences = preferences;
		this.settingsKind = settingsKind;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Kind 3 opens the main settings screen, any other kind the display settings
			String restartSettings = (settingsKind == 3) ? 
					Settings.ACTION_SETTINGS : 
					Settings.ACTION_DISPLAY_SETTINGS;
			
			Intent intent = new Intent(restartSettings);
			preferences.startActivity(intent);
		}
		catch (Exception e) {
		}
	}
}
