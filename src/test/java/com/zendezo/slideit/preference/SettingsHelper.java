package com.zendezo.slideit.preference;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.vt.lite.Preferences;

/** Opens the main settings screen and taps its entries. */
final class SettingsHelper {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Preferences openSettings() {
		return Robolectric.buildActivity(Preferences.class, new Intent(context(), Preferences.class)).setup().get();
	}

	static Preference tap(Preferences settings, int keyId) {
		Preference preference = settings.findPreference(context().getString(keyId));
		preference.performClick(settings.getPreferenceScreen());
		return preference;
	}

	/** Taps the first entry of the given class. */
	static Preference tapFirst(Preferences settings, Class<?> type) {
		Preference preference = find(settings.getPreferenceScreen(), type);
		preference.performClick(settings.getPreferenceScreen());
		return preference;
	}

	static Preference find(PreferenceGroup group, Class<?> type) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (type.isInstance(p)) return p;
			if (p instanceof PreferenceGroup) {
				Preference found = find((PreferenceGroup) p, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps a row of a list dialog; the list posts its dismiss to the window, done here at once. */
	static void choose(AlertDialog dialog, int row) {
		dialog.getListView().performItemClick(null, row, 0);
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
