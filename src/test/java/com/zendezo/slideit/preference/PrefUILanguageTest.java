/*
 * Opens the interface-language dialog from the main settings screen, checks its 13 rows, picks
 * French, and checks that the stored preference holds the two-letter code.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import android.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class PrefUILanguageTest {

	@Test
	public void interfaceLanguageListsTheTextLanguagesAndStoresTheChoice() {
		SettingsHelper.tap(SettingsHelper.openSettings(), R.string.pref_uilanguage_key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		// the phone's language, the keyboard's language, then the eleven text languages
		assertEquals(13, items.getCount());
		assertEquals("Same as the phone", items.getItem(0).toString());
		// Stays -1 if no row starts with French; if several do, the last matching row wins.
		int french = -1;
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().startsWith("French")) french = i;
		}
		SettingsHelper.choose(dialog, french);
		// The chosen row is stored as its locale code, French as fr.
		assertEquals("fr", Preferences2.getString2(SettingsHelper.context(),
				SettingsHelper.context().getString(R.string.pref_uilanguage_key)));
	}
}
