/*
 * Checks the text-language screen. Ticking an installed language puts it in use, dragging it
 * rewrites the stored language order, unticking takes it out of use, and tapping a language with
 * no dictionary opens its pack in the market. writeDatabase is shared with other tests as the way
 * to install a dictionary.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.dataobject.LanguageEntry;
import com.zendezo.slideit.language.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class PrefLanguageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes a minimal dictionary, a header line and one word row, as code.dat in the private
	 * databases folder, replacing any file already there.
	 */
	static void writeDatabase(Context context, String code) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(context.getDir("databases", Context.MODE_PRIVATE), code + ".dat"));
		out.write("SLIDEIT-DAT 1\nW\tbonjour\n".getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Finds a language's row among the screen's items by code, or returns -1 if absent; row
	 * positions include header rows.
	 */
	private int rowOf(PrefLanguage screen, String code) {
		for (int i = 0; i < screen.items.size(); i++) {
			if (code.equals(((LanguageEntry) screen.items.get(i)).langCode)) return i;
		}
		return -1;
	}

	@Test
	public void chooseOrderAndDownloadLanguages() throws Exception {
		writeDatabase(context, "fre");
		PrefLanguage screen = SettingsHelper.open(PrefLanguage.class);
		ListView list = screen.getListView();

		// installed languages come first, after a header; French is not in use yet
		int fre = rowOf(screen, "fre");
		// Row 0 is a header; French is row 1 or 2 depending on whether English is listed before
		// it.
		assertTrue(fre == 1 || fre == 2);
		assertFalse(LanguageManager.getUsingLanguageList(context).contains("fre"));

		list.performItemClick(null, fre, 0);
		assertTrue(list.isItemChecked(fre));
		assertTrue(LanguageManager.getUsingLanguageList(context).contains("fre"));

		// dragging French to the top stores the new order
		SettingsHelper.drag(list, fre, 1);
		// After the drag the stored order begins with fre, then eng.
		assertEquals("fre", LanguageManager.getLanguageOrder(context).get(0));
		assertEquals("eng", LanguageManager.getLanguageOrder(context).get(1));
		// The tick moves with the row to its new position.
		assertTrue(list.isItemChecked(1));

		// unticking removes it from use
		list.performItemClick(null, 1, 0);
		assertFalse(LanguageManager.getUsingLanguageList(context).contains("fre"));

		// a language without a dictionary opens its pack in the market
		list.performItemClick(null, rowOf(screen, "ger"), 0);
		Intent market = shadowOf(screen).getNextStartedActivity();
		// The pack name is built from the language code.
		assertEquals("market://details?id=com.zendezo.language.ger.pack", market.getDataString());
	}
}
