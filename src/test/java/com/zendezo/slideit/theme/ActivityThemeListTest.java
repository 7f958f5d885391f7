/*
 * Drives the theme list activity under Robolectric and checks what its actions leave in the stored
 * theme preference and on disk. Each test writes installed theme folders with ThemeFolder and then
 * builds the activity. It finds rows by display name through rowOf, then clicks, applies or
 * removes them. setUp resets Preferences2 before every test, and the tests reset it again between
 * writing a preference and the load they check.
 */
package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityThemeListTest {

	/**
	 * The application context, fetched again before each test.
	 */
	private Context context;
	/**
	 * The theme preference key, read from a string resource once per test and used for every read
	 * and write below.
	 */
	private String themeKey;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		themeKey = context.getString(R.string.pref_kbdtheme_key);
		Preferences2.reset();
	}

	/**
	 * Scans themeRows in order and returns the first row whose theme display name matches,
	 * skipping rows with no theme. It returns -1 when no row matches, and the callers' "> 0"
	 * checks reject that as well as row 0.
	 */
	private static int rowOf(ActivityThemeList activity, String themeName) {
		for (int i = 0; i < activity.themeRows.size(); i++) {
			ThemeInfo theme = ((ThemeListItem) activity.themeRows.get(i)).theme;
			if (theme != null && themeName.equals(theme.getDisplayName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listShowsBuiltInAndInstalledThemesAndClickChoosesOne() throws Exception {
		// The folder is written before the activity is built, so the list it shows can include
		// Red.
		File red = ThemeFolder.write(context, "com.example.theme.red", ThemeFolder.properties("Red", 4, "#FFFF0000"));
		ActivityController<ActivityThemeList> controller = Robolectric.buildActivity(ActivityThemeList.class).setup();
		// the update check's dialog goes away when it ends, also after a pause and resume
		controller.pause().resume();
		// Advances the main looper by 16 simulated seconds so delayed work runs. Afterwards at
		// least one dialog must have been shown, and none may still be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertFalse(ShadowDialog.getShownDialogs().isEmpty());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		ActivityThemeList activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.list_theme);
		int defaultRow = rowOf(activity, "Default");
		int redRow = rowOf(activity, "Red");
		// Both themes must be listed, and neither may sit at row 0.
		assertTrue(defaultRow > 0 && redRow > 0);
		assertEquals(activity.themeRows.size(), list.getAdapter().getCount());
		// With no theme chosen yet, the Default row is expected to be the checked one.
		assertEquals(defaultRow, list.getCheckedItemPosition());

		// A click alone is expected to store the choice: the path of the folder's
		// ThemeProperties.xml, not the folder itself.
		list.performItemClick(null, redRow, 0);
		String chosen = red.getPath() + "/ThemeProperties.xml";
		assertEquals(chosen, Preferences2.getString2(context, themeKey));
		activity.findViewById(R.id.btn_themelist_apply).performClick();
		assertTrue(activity.isFinishing());
		// Pausing and stopping after Apply must leave the stored choice unchanged, which the next
		// assertion checks.
		controller.pause().stop();
		assertEquals(chosen, Preferences2.getString2(context, themeKey));

		// A fresh ThemeManager, built after the reset, is expected to load Red from the stored
		// path.
		Preferences2.reset();
		assertEquals("Red", new ThemeManager(context).loadCurrentTheme(false).getName());
	}

	@Test
	public void removingThemesDeletesFolderOrUninstallsPack() throws Exception {
		File red = ThemeFolder.write(context, "com.example.theme.red", ThemeFolder.properties("Red", 4, "#FFFF0000"));
		File blue = ThemeFolder.write(context, "com.example.theme.blue", ThemeFolder.properties("Blue", 4, "#FF0000FF"));
		// Blue is also registered as an installed package with the same name as its folder, while
		// Red exists only as a folder.
		PackageInfo pack = new PackageInfo();
		pack.packageName = "com.example.theme.blue";
		pack.applicationInfo = new ApplicationInfo();
		pack.applicationInfo.packageName = pack.packageName;
		shadowOf(context.getPackageManager()).installPackage(pack);
		// Red is made the current theme, so removing it below also tests the fallback.
		Preferences2.putString(context, themeKey, red.getPath() + "/ThemeProperties.xml");
		Preferences2.reset();

		ActivityThemeList activity = Robolectric.buildActivity(ActivityThemeList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_theme);
		// The context menu is opened for the Blue row directly, and item id 1 is then chosen as
		// the remove action.
		activity.onCreateContextMenu(new ContextMenuBuilder(activity), list,
				new AdapterView.AdapterContextMenuInfo(null, rowOf(activity, "Blue"), 0));
		activity.onContextItemSelected(new RoboMenuItem(1));
		Intent delete = shadowOf(activity).getNextStartedActivity();
		// For an installed pack, removal starts the system uninstall screen for the package, and
		// the folder stays on disk.
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.theme.blue", delete.getDataString());
		assertTrue(blue.exists());

		activity.onCreateContextMenu(new ContextMenuBuilder(activity), list,
				new AdapterView.AdapterContextMenuInfo(null, rowOf(activity, "Red"), 0));
		activity.onContextItemSelected(new RoboMenuItem(1));
		// A folder-only theme is deleted directly. Because it was current, the preference falls
		// back to the default path and the activity finishes.
		assertFalse(red.exists());
		assertEquals(ThemeManager.defaultThemePath(), Preferences2.getString2(context, themeKey));
		assertTrue(activity.isFinishing());
	}
}
