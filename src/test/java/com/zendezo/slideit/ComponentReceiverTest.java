/*
 * Robolectric tests that send package-added and package-removed broadcasts to ComponentReceiver
 * and follow what it starts through ServiceHost. For a language pack, the dictionary is copied
 * from the pack's provider and a notification opens the language settings. A second install asks
 * before replacing, and an uninstall opens dictionary removal. A right-to-left pack also installs
 * its font and opens the right-to-left settings. An added theme-pack package leads through
 * ServiceUpdate to ThemePackInstall, and the installed SMS app is recorded. PackProvider stands in
 * for the pack app: every file it opens holds the DICTIONARY bytes.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.preference.PrefLanguage;
import com.zendezo.slideit.preference.PrefRemoveDictionary;
import com.zendezo.slideit.preference.PrefRightLang;
import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.theme.ThemePackInstall;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ComponentReceiverTest {

	/**
	 * The provider's authority; its fourth dot-separated part, fre, is the language code that
	 * getType reads.
	 */
	private static final String PACK = "com.zendezo.language.fre.pack";
	/**
	 * Content of every file the provider opens, so both the copied dictionary and an installed
	 * font can be compared with it.
	 */
	private static final byte[] DICTIONARY = "fre dictionary words".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The provider of an installed language-pack app: its dictionary file and font. */
	public static class PackProvider extends ContentProvider {
		/**
		 * Set by any delete through the provider; the first test waits for it before checking the
		 * copied file.
		 */
		boolean deleted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Splits the authority on dots and takes index 3, e.g. com.zendezo.language.fre.pack
			// gives fre.
			String lang = uri.getAuthority().split("\\.")[3];
			// For the French pack, a path starting with /data_2_ is typed fre_dictionary, the path
			// /font is typed font_fre.ttf, and any other path gets null.
			return uri.getPath().startsWith("/data_2_") ? lang + "_dictionary" : uri.getPath().equals("/font") ? "font_" + lang + ".ttf" : null;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				// Each call writes a new temp file, so every open returns a fresh read-only
				// descriptor. Any failure is rethrown as FileNotFoundException, the checked
				// exception openFile declares.
				File file = File.createTempFile("pack", ".dat");
				Files.write(file.toPath(), DICTIONARY);
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				throw new FileNotFoundException(e.toString());
			}
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			deleted = true;
			return 1;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The system's package broadcast, addressed to the receiver (the host keeps no data filters). */
	private void broadcast(String action, String packageName) {
		// The package name travels in the data uri as package:<name>.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)).setClass(app, ComponentReceiver.class));
		// Idling the main looper runs the receiver before the caller checks what it started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anInstalledLanguagePackIsCopiedNotifiedThenReplacedAndRemoved() throws Exception {
		// Registers the provider under PACK's authority before the broadcast, so the install can
		// read from it.
		PackProvider pack = Robolectric.setupContentProvider(PackProvider.class, PACK);
		// Expected location of the copied dictionary: fre.dat in the app's private databases
		// directory.
		File dat = new File(app.getDir("databases", Context.MODE_PRIVATE), "fre.dat");

		broadcast(Intent.ACTION_PACKAGE_ADDED, PACK);
		// Runs the LanguagePackInstall service the receiver started; waitFor then blocks until the
		// provider has seen a delete.
		ServiceHost.runStarted(LanguagePackInstall.class);
		ServiceHost.waitFor(() -> pack.deleted);
		assertArrayEquals(DICTIONARY, Files.readAllBytes(dat.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The content intent of notification 5023 must open PrefLanguage.
		assertEquals(PrefLanguage.class.getName(),
				shadowOf(shadowOf(nm).getNotification(5023).contentIntent).getSavedIntent().getComponent().getClassName());

		// the pack comes again: the user is asked before it replaces the dictionary
		broadcast(Intent.ACTION_PACKAGE_ADDED, PACK);
		// The second add starts ActivityPopupAlert, with the replace-pack layout passed as an int
		// extra.
		Intent ask = ServiceHost.startedActivity(ActivityPopupAlert.class);
		assertEquals(R.layout.view_replacelangpack, ask.getIntExtra("com.zendezo.slideit.popupview", 0));
		ActivityPopupAlert popup = Robolectric.buildActivity(ActivityPopupAlert.class, ask).setup().get();
		// Pressing install on the popup starts the replacing install, flagged by
		// language.install.replace and carrying the package uri as a string.
		popup.findViewById(R.id.btn_replacelang_install).performClick();
		Intent replace = ServiceHost.startedService(LanguagePackInstall.class);
		assertTrue(replace.getBooleanExtra("language.install.replace", false));
		assertEquals("package:" + PACK, replace.getStringExtra("packagekey"));

		// the pack is uninstalled: its dictionary goes to the removal screen
		broadcast(Intent.ACTION_PACKAGE_REMOVED, PACK);
		Intent remove = ServiceHost.startedActivity(PrefRemoveDictionary.class);
		assertEquals("fre", remove.getStringExtra("slideit.langcode"));
		// After the remove broadcast, the copied fre.dat no longer exists.
		assertFalse(dat.exists());
	}

	@Test
	public void aRightToLeftPackInstallsItsFontAndOpensTheRightToLeftSettings() throws Exception {
		// Index 3 of this authority is heb, so getType names the font font_heb.ttf.
		String hebrew = "com.zendezo.language.heb.pack";
		Robolectric.setupContentProvider(PackProvider.class, hebrew);
		broadcast(Intent.ACTION_PACKAGE_ADDED, hebrew);
		ServiceHost.runStarted(LanguagePackInstall.class);
		Intent[] settings = new Intent[1];
		// The one-element array lets the lambda keep the started intent for the checks that
		// follow.
		ServiceHost.waitFor(() -> (settings[0] = ServiceHost.startedActivity(PrefRightLang.class)) != null);
		assertEquals("heb", settings[0].getStringExtra("com.zendezo.slideit.popupextraparam"));
		// The font file holds DICTIONARY because PackProvider serves the same bytes for every uri.
		assertArrayEquals(DICTIONARY, Files.readAllBytes(new File(app.getDir("fonts", Context.MODE_PRIVATE), "font_heb.ttf").toPath()));
		// The screen's sample label shows a Hebrew sentence.
		View label = Robolectric.buildActivity(PrefRightLang.class, settings[0]).setup().get().findViewById(R.id.labelcheck_directional);
		// Compares the drawn label with a fresh, all-transparent bitmap of the same size, so the
		// check proves only that something was drawn.
		Bitmap drawn = Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888);
		label.draw(new Canvas(drawn));
		assertFalse(drawn.sameAs(Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void anAddedPackageStartsTheComponentCheck() throws Exception {
		PackageManager pm = app.getPackageManager();
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "Compose";
		// An activity that answers sms: intents gives the SMS app package that getSmsAppInstalled
		// is expected to report.
		shadowOf(pm).addResolveInfoForIntent(new Intent().setData(Uri.parse("sms:")), sms);
		// With telephony turned off, the dial component is expected to be stored as false.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		ComponentName themeService = new ComponentName("com.example.themepack", "com.example.themepack.Skin");
		shadowOf(pm).addServiceIfNotPresent(themeService);
		IntentFilter filter = new IntentFilter("zendezo.slideit.theme.action.ADDON_THEME_PACK");
		filter.addDataType("zendezo.slideit.addon/themepack");
		// Registers the service under the add-on theme pack action and data type.
		shadowOf(pm).addIntentFilterForService(themeService, filter);

		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.themepack");
		// Runs the started ServiceUpdate by hand; waitFor then catches the ThemePackInstall start
		// it leads to.
		ServiceHost.runStarted(ServiceUpdate.class);
		Intent[] install = new Intent[1];
		ServiceHost.waitFor(() -> (install[0] = ServiceHost.startedService(ThemePackInstall.class)) != null);

		assertEquals("com.zendezo.slideit.install.themepack", install[0].getAction());
		Bundle data = install[0].getBundleExtra("data");
		assertNotNull(data);
		// The data bundle carries the theme service's ComponentName under component_name.
		assertEquals(themeService, data.getParcelable("component_name"));
		assertTrue(Preferences2.getBoolean2(app, app.getString(R.string.pref_componentsms_key), false));
		// The default passed is true, so this passes only if false was actually stored.
		assertFalse(Preferences2.getBoolean2(app, app.getString(R.string.pref_componentdial_key), true));
		assertEquals("com.example.sms", Preferences2.getSmsAppInstalled(app));
	}
}
