/*
 * Checks how Preferences2.setDefaults moves the old space sliding setting to the new key in the
 * "prefslideit" store. An old off switch becomes MODE_DISABLED, and an old mode number is copied
 * across. A new value already there is kept, and the old key is removed each time. With neither
 * key present, the default is written.
 */
package com.zendezo.slideit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.preference.AutoSpaceMode;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class Preferences2Test {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Opens the "prefslideit" file directly, so the test writes what setDefaults reads and reads
	 * back what it writes.
	 */
	private final SharedPreferences store = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE);
	private final String oldKey = context.getString(R.string.pref_spaceslidingold_key);
	private final String newKey = context.getString(R.string.pref_spacesliding_key);

	@Test
	public void theOldSpaceSlidingSettingIsCarriedOverOnce() {
		// an old on/off switch set to off
		store.edit().putBoolean(oldKey, false).commit();
		Preferences2.setDefaults(context);
		// -1 is the fallback, so a new key that was never written fails the comparison.
		assertEquals(AutoSpaceMode.MODE_DISABLED.value, store.getInt(newKey, -1));
		// The old key is gone once read, so a later setDefaults cannot carry it over a second
		// time.
		assertFalse(store.contains(oldKey));

		// an old mode number, with no new setting yet
		store.edit().remove(newKey).putInt(oldKey, AutoSpaceMode.MODE_AUTOSPACE_LONGPRESS.value).commit();
		Preferences2.setDefaults(context);
		assertEquals(AutoSpaceMode.MODE_AUTOSPACE_LONGPRESS.value, store.getInt(newKey, -1));

		// a new setting already there wins
		store.edit().putInt(oldKey, AutoSpaceMode.MODE_DISABLED.value).commit();
		Preferences2.setDefaults(context);
		assertEquals(AutoSpaceMode.MODE_AUTOSPACE_LONGPRESS.value, store.getInt(newKey, -1));
		// Even when the new value wins, the old key is still removed.
		assertFalse(store.contains(oldKey));

		// nothing at all: the default
		store.edit().remove(newKey).commit();
		Preferences2.setDefaults(context);
		// With neither key present, setDefaults itself writes PrefDefaults.spaceSlidingDefault as
		// the new value.
		assertEquals(PrefDefaults.spaceSlidingDefault, store.getInt(newKey, -1));
	}
}
