package com.zendezo.slideit.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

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
}
