/*
 * Covers three settings flows. In theme removal, a theme folder with no installed package is
 * deleted at once. A folder whose name matches an installed package is instead handled by asking
 * the system to uninstall that package, and the folder is left in place. The right-to-left screen
 * stores each radio choice as soon as it is checked. Restoring layout settings resets only those,
 * while restoring all settings also resets the rest, keeps the current language and closes the
 * settings screen.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ThemesDirectionRestoreTest {

	private final Context context = SettingsHelper.context();

	private File writeTheme(String folder, String name) throws Exception {
		// Themes are folders under the private theme directory, named by package.
		File theme = new File(context.getDir("theme", Context.MODE_PRIVATE), folder);
		new File(theme, "drawable").mkdirs();
		FileOutputStream props = new FileOutputStream(new File(theme, "ThemeProperties.xml"));
		// Writes a properties file holding the display name and versionCode 5; the drawable folder
		// is left empty.
		props.write(("<?xml version=\"1.0\"?><theme name=\"" + name + "\" versionCode=\"5\"></theme>").getBytes("UTF-8"));
		props.close();
		return theme;
	}

	private int rowOf(ListView list, String folder) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is a map whose description entry holds the folder name.
			if (folder.equals(((Map) list.getAdapter().getItem(i)).get("description"))) return i;
		}
		return -1;
	}

	@Test
	public void removeAThemeFolderOrUninstallItsPack() throws Exception {
		File custom = writeTheme("com.zendezo.slideit.skin.custom.mine", "Mine");
		File pack = writeTheme("com.zendezo.slideit.skin.blue", "Blue");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.zendezo.slideit.skin.blue";
		installed.applicationInfo = new android.content.pm.ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// Registers a package named like the blue folder, which makes that theme a pack rather
		// than a loose folder.
		shadowOf(context.getPackageManager()).installPackage(installed);

		PrefRemoveTheme screen = SettingsHelper.open(PrefRemoveTheme.class);
		ListView list = (ListView) screen.findViewById(R.id.listview_removethem);
		// Both theme folders are listed.
		assertEquals(2, list.getAdapter().getCount());

		list.setItemChecked(rowOf(list, custom.getName()), true);
		screen.findViewById(R.id.btn_removetheme).performClick();
		assertFalse(custom.exists());
		// The toast names the theme by its display name, not its folder.
		assertEquals("Mine was removed.", ShadowToast.getTextOfLatestToast());

		// The list view is looked up again after the removal.
		list = (ListView) screen.findViewById(R.id.listview_removethem);
		assertEquals(1, list.getAdapter().getCount());
		list.setItemChecked(0, true);
		screen.findViewById(R.id.btn_removetheme).performClick();
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The uninstall intent names the package.
		assertEquals("package:com.zendezo.slideit.skin.blue", uninstall.getDataString());
		// Asking for the uninstall does not delete the folder.
		assertTrue(pack.exists());
	}

	@Test
	public void rightToLeftOptionsAreStored() throws Exception {
		// A database with code arb is written before the screen opens.
		PrefLanguageTest.writeDatabase(context, "arb");
		PrefRightLang screen = SettingsHelper.open(PrefRightLang.class);
		RadioButton directionalOn = (RadioButton) screen.findViewById(R.id.item_directional_enable);
		RadioButton joiningOn = (RadioButton) screen.findViewById(R.id.item_joining_enable);
		// The item_directional radio starts checked.
		assertTrue(((RadioButton) screen.findViewById(R.id.item_directional)).isChecked());

		directionalOn.setChecked(true);
		joiningOn.setChecked(true);
		// Checking a radio writes the preference at once, without pressing OK.
		assertTrue(Preferences2.getBoolean2(context, context.getString(R.string.pref_directionaldrawstring_key), false));
		assertTrue(Preferences2.getBoolean2(context, context.getString(R.string.pref_joiningletters_key), false));
		// Enabling the directional option unchecks its sibling radio.
		assertFalse(((RadioButton) screen.findViewById(R.id.item_directional)).isChecked());

		screen.findViewById(R.id.btn_righlang_ok).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void restoreLayoutThenAllSettings() {
		Preferences settings = SettingsHelper.openSettings();
		String longPress = context.getString(R.string.pref_longpresstime_key);
		String autoCap = context.getString(R.string.pref_autocap_key);
		Preferences2.putInt(context, longPress, 1200);
		Preferences2.putBoolean(context, autoCap, false);
		// Non-default values are set first so each restore has something to reset.
		Preferences2.putString(context, context.getString(R.string.pref_languagecurrent_key), "eng");

		SettingsHelper.tapFirst(settings, PrefRestoreUISetting.class);
		clickOk();
		// The layout restore sets long press back to 550 ms but leaves auto-capitalise off.
		assertEquals(550, Preferences2.getInt2(context, longPress, -1));
		assertFalse(Preferences2.getBoolean2(context, autoCap, true));

		SettingsHelper.tapFirst(settings, PrefRestoreSettings.class);
		clickOk();
		// The full restore turns auto-capitalise back on.
		assertTrue(Preferences2.getBoolean2(context, autoCap, false));
		// the current language survives a restore
		assertEquals("eng", Preferences2.getString2(context, context.getString(R.string.pref_languagecurrent_key)));
		// A full restore closes the settings screen.
		assertTrue(settings.isFinishing());
	}

	/**
	 * Presses OK on the latest alert and runs pending main-looper work so its effects are stored
	 * before the checks.
	 */
	private void clickOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
