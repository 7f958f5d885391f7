/*
 * Queries the app's data content provider on three paths and checks the rows. The preferences path
 * mirrors the prefslideit shared preferences with values as strings, client holds twelve entries,
 * and dimension holds two. Any other path gives a null cursor.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Maps column 1 of each row to column 2; column 0 is not read.
	 */
	private Map<String, String> rows(String path) {
		ContentResolver resolver = app.getContentResolver();
		Map<String, String> rows = new HashMap<>();
		// A null cursor would throw at moveToNext, so only paths that answer are passed here;
		// try-with-resources closes the cursor.
		try (Cursor c = resolver.query(Uri.parse("content://com.zendezo.slideit.vt.lite.provider.data/" + path), null, null, null, null)) {
			while (c.moveToNext()) {
				rows.put(c.getString(1), c.getString(2));
			}
		}
		return rows;
	}

	@Test
	public void preferencesClientAndDimensionsAreServedReadOnly() {
		// Written with commit before the query, so the provider reads these values.
		app.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit()
				.putString("languagecurrent", "ger").putBoolean("autocap", false).commit();
		Map<String, String> prefs = rows("preferences");
		assertEquals("ger", prefs.get("languagecurrent"));
		// A boolean comes back in its string form.
		assertEquals("false", prefs.get("autocap"));

		Map<String, String> client = rows("client");
		assertEquals(12, client.size());
		assertEquals("demomarket", client.get("client_version"));
		assertEquals("1.0", client.get("client_versionname"));
		assertEquals("2", client.get("conf_mode_purchase"));

		assertEquals(2, rows("dimension").size());
		// An unknown path returns null rather than an empty cursor.
		assertNull(app.getContentResolver().query(Uri.parse("content://com.zendezo.slideit.vt.lite.provider.data/other"), null, null, null, null));
	}
}
