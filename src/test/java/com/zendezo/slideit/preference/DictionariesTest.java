/*
 * Runs the dictionary screens end to end. A French database is exported to the backup folder,
 * removed through the remove screen and restored from its backup, each step ending in a result
 * dialog that awaitResult polls for on the main looper. A second test registers a stub contacts
 * provider and starts the keyboard service so the engine comes up. It then syncs contact names
 * into the dictionary through the sync screen, waiting on the engine lock and on running tasks.
 * The tests share state only through files in the private databases folder, the backup folder and
 * stored preferences.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class DictionariesTest {

	private final Context context = SettingsHelper.context();

	/** Waits (running the main looper) until a dialog other than a progress dialog shows. */
	private AlertDialog awaitResult() throws InterruptedException {
		// Gives up after 250 rounds, about 5 s of 20 ms sleeps plus looper time, and fails the
		// test.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is itself an AlertDialog, so it must be ruled out or the spinner
			// shown during the work would be returned as the result.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
			Thread.sleep(20);
		}
		throw new AssertionError("no result dialog");
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Path of the database file for a language code, the same place writeDatabase writes: code fre
	 * gives fre.dat in the folder from getDir("databases").
	 */
	private File database(String code) {
		return new File(context.getDir("databases", Context.MODE_PRIVATE), code + ".dat");
	}

	@Test
	public void exportImportAndRemoveADictionary() throws Exception {
		PrefLanguageTest.writeDatabase(context, "fre");
		// Export runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// back up French
		PrefExportDictionary export = SettingsHelper.open(PrefExportDictionary.class);
		ListView dictionaries = (ListView) export.findViewById(R.id.listview_dictionary);
		for (int i = 0; i < dictionaries.getCount(); i++) {
			// Checks only rows whose label starts with French and clears every other row.
			dictionaries.setItemChecked(i, dictionaries.getItemAtPosition(i).toString().startsWith("French"));
		}
		export.findViewById(R.id.btn_export).performClick();
		AlertDialog summary = awaitResult();
		assertTrue(message(summary), message(summary).contains("French"));
		File backup = new File(LanguageRepository.getBackupFolder(), "fre.dat");
		// Equal lengths show the backup is a full copy of the database.
		assertEquals(database("fre").length(), backup.length());
		summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the OK button's effect is seen before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(export.isFinishing());

		// remove it from the remove screen
		PrefRemoveDictionary remove = SettingsHelper.open(PrefRemoveDictionary.class);
		ListView languages = (ListView) remove.findViewById(R.id.listview_removelang);
		// French is the only database written in this test, so the remove list has one row.
		assertEquals(1, languages.getAdapter().getCount());
		languages.setItemChecked(0, true);
		remove.findViewById(R.id.btn_removelang).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation is a custom dialog, so its OK is found by view id rather than as a
		// dialog button.
		confirm.findViewById(R.id.btn_confirmremove_ok).performClick();
		AlertDialog removed = awaitResult();
		assertTrue(message(removed), message(removed).contains("removed"));
		// Removal deletes the database file itself.
		assertFalse(database("fre").exists());

		// and restore it from its backup
		PrefImportDictionary restore = SettingsHelper.open(PrefImportDictionary.class);
		ListView backups = (ListView) restore.findViewById(R.id.listview_import);
		// The one row is the fre.dat backup made above.
		assertEquals(1, backups.getAdapter().getCount());
		backups.setItemChecked(0, true);
		restore.findViewById(R.id.btn_import).performClick();
		AlertDialog restored = awaitResult();
		assertTrue(message(restored), message(restored).contains("restored"));
		assertEquals(backup.length(), database("fre").length());
		// Restoring also puts French back in the list of languages in use.
		assertTrue(LanguageManager.getUsingLanguageList(context).contains("fre"));
	}

	/** The host's contacts: two people with an email address each. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes its columns from the caller's projection, so any projection is
			// answered.
			MatrixCursor rows = new MatrixCursor(projection);
			String path = uri.toString();
			if (path.startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
				for (String mail : new String[] { "zoltan@mail.example", "quirin@mail.example" }) {
					Object[] row = new Object[projection.length];
					// Each email row puts the address in the Email.DATA column and 1 in every
					// other column.
					for (int i = 0; i < projection.length; i++) row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Email.DATA) ? mail : "1";
					rows.addRow(row);
				}
			} else if (path.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
				// These rows carry two values, so a query on the contacts URI must ask for exactly
				// two columns or MatrixCursor.addRow throws.
				rows.addRow(new Object[] { 1, "Zoltan Quirinus" });
				rows.addRow(new Object[] { 2, "Ysolde Wexford" });
			}
			// Any other URI gets an empty cursor with the requested columns.
			return rows;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void contactNamesGoIntoTheDictionary() throws Exception {
		// Registers the stub under the contacts authority so the app's contact queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		PrefLanguageTest.writeDatabase(context, "eng");
		// the keyboard has run once, so the engine is up
		Robolectric.buildService(SlideITIME.class).create();
		// Waits up to 250 rounds while the engine is locked or any engine task runs. Each round
		// advances the looper clock 100 ms and sleeps 20 ms.
		for (int i = 0; i < 250 && (IEngineLib.isEngineLock() || EngineTask.isAnyRunning()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		PrefSyncDictionary sync = SettingsHelper.open(PrefSyncDictionary.class);
		ListView kinds = (ListView) sync.findViewById(R.id.list_sync_data);
		// Only the first kind of data is checked.
		kinds.setItemChecked(0, true);
		// one dictionary: the next button syncs at once
		sync.findViewById(R.id.btn_sync_next).performClick();
		// Stops once the sync screen finishes, again bounded by 250 rounds.
		for (int i = 0; i < 250 && !sync.isFinishing(); i++) {
			// the sync waits for the engine in 1.5 s steps
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(sync.isFinishing());
		// The engine lock must be released once the sync is done.
		assertFalse(IEngineLib.isEngineLock());
		// both contacts' names went to the engine
		assertEquals(context.getString(R.string.alert_dictionarysync_success, "2"), ShadowToast.getTextOfLatestToast());
	}
}
