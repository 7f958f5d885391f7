/*
 * Checks the settings activity's entry points and its linked entries. Depending on the intent, a
 * plain launch, a tutorial link, a named action, or an action with a screen extra must open a
 * particular preference screen. Performance checkboxes must write the settings they stand for.
 * Some entries must stay hidden until there is something for them to act on.
 */
package com.zendezo.slideit.vt.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.SuggestionLevel;
import com.zendezo.slideit.preference.TrailStyle;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sets the target class on the caller's intent and runs the activity through setup. The
	 * intent's action, data and extras decide which screen it shows.
	 */
	private Preferences open(Intent intent) {
		intent.setClass(context, Preferences.class);
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	/**
	 * Preference keys are string resources, so tests resolve them through the context.
	 */
	private String key(int id) {
		return context.getString(id);
	}

	@Test
	public void mainScreenAndEachWayInOpenTheirScreen() {
		PreferenceScreen root = open(new Intent()).getPreferenceScreen();
		for (String screen : new String[] { "screenabout", "screenlookfeel", "screenaitype", "screenlanguage",
				"screensetting", "screenstt", key(R.string.prefscreen_performance_key) }) {
			// The screen key is the assertion message, so a failure names the missing screen.
			assertTrue(screen, root.findPreference(screen) instanceof PreferenceScreen);
		}
		// activation is removed; the about entry shows the version
		assertNull(root.findPreference(key(R.string.pref_activation_key)));
		// The about summary must contain the version text 1.0.
		assertTrue(root.findPreference(key(R.string.pref_about_key)).getSummary().toString().contains("1.0"));

		// a tutorial link opens its screen
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("slideitpref://tutorialPref?screen=screenaitype&show=false&close=false"));
		assertEquals("screenaitype", open(link).getPreferenceScreen().getKey());
		// a link that shows an entry opens it
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("slideitpref://tutorialPref?screen=screensetting&pref=solutionsmode&show=true&close=false")));
		AlertDialog solutions = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(solutions.isShowing());
		// The dialog's title identifies the entry that was opened.
		assertEquals(context.getString(R.string.pref_solutionsmode_title), shadowOf(solutions).getTitle().toString());
		// the actions
		assertEquals("screenabout", open(new Intent("com.zendezo.slideit.aboutpref")).getPreferenceScreen().getKey());
		assertEquals("screenaitype", open(new Intent("com.zendezo.slideit.aitypepref")).getPreferenceScreen().getKey());
		assertEquals(key(R.string.prefscreen_performance_key),
				open(new Intent("com.zendezo.slideit.performancepref")).getPreferenceScreen().getKey());
		// the speech screen alone
		Intent stt = new Intent("com.zendezo.slideit.displaypref").putExtra("zendezo.slideit.key.screenpref", "screenstt");
		PreferenceScreen sttRoot = open(stt).getPreferenceScreen();
		assertEquals("screenstt", sttRoot.getKey());
		// The speech screen is the root here, so other screens cannot be found from it.
		assertNull(sttRoot.findPreference("screenabout"));
	}

	@Test
	public void performanceCheckboxesFollowAndDriveTheirSettings() {
		Preferences prefs = open(new Intent());
		PreferenceScreen root = prefs.getPreferenceScreen();
		CheckBoxPreference perfSolutions = (CheckBoxPreference) root.findPreference(key(R.string.pref_performancesolutionsmode_key));
		CheckBoxPreference perfTrail = (CheckBoxPreference) root.findPreference(key(R.string.pref_performancetraileffect_key));
		CheckBoxPreference perfAiType = (CheckBoxPreference) root.findPreference(key(R.string.pref_performanceaitype_key));
		CheckBoxPreference aiType = (CheckBoxPreference) root.findPreference(key(R.string.pref_aitypeuse_key));
		// On fresh preferences, all three performance boxes start checked.
		assertTrue(perfSolutions.isChecked() && perfTrail.isChecked() && perfAiType.isChecked());

		perfSolutions.setChecked(false);
		// Unchecking solutions stores the no-on-the-fly code, and checking it again stores the
		// partial-completion code. The -1 default makes sure a value was actually written.
		assertEquals(SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code,
				Preferences2.getInt2(context, key(R.string.pref_solutionsmode_key), -1));
		perfSolutions.setChecked(true);
		assertEquals(SuggestionLevel.PARTIAL_COMPLETION_SUGGESTIONS.code,
				Preferences2.getInt2(context, key(R.string.pref_solutionsmode_key), -1));

		perfTrail.setChecked(false);
		// Unchecking the trail box resets the trail effect to its default code.
		assertEquals(TrailStyle.DEFAULT.code, Preferences2.getInt2(context, key(R.string.pref_slidetraileffect_key), -1));

		perfAiType.setChecked(false);
		// The performance box and the AI-type box drive each other in both directions.
		assertFalse(aiType.isChecked());
		aiType.setChecked(true);
		assertTrue(perfAiType.isChecked());
	}

	@Test
	public void thePerformanceScreenOpenedAloneDrivesItsSettings() {
		PreferenceScreen root = open(new Intent("com.zendezo.slideit.performancepref")).getPreferenceScreen();
		((CheckBoxPreference) root.findPreference(key(R.string.pref_performanceaitype_key))).setChecked(false);
		((CheckBoxPreference) root.findPreference(key(R.string.pref_performanceletterpopup_key))).setChecked(false);
		// Both reads default to true, so false proves the screen opened on its own wrote them.
		assertFalse(Preferences2.getBoolean2(context, key(R.string.pref_aitypeuse_key), true));
		assertFalse(Preferences2.getBoolean2(context, key(R.string.pref_showletterpopup_key), true));
	}

	@Test
	public void entriesHideOnlyWhileTheyHaveNothingToShow() throws Exception {
		PreferenceScreen root = open(new Intent()).getPreferenceScreen();
		// On a fresh install there is no second dictionary, right-to-left language or installed
		// theme, so all three entries stay hidden.
		assertNull(root.findPreference(key(R.string.pref_removedictionary_key)));
		assertNull(root.findPreference(key(R.string.pref_rightlanguage_key)));
		assertNull(root.findPreference(key(R.string.pref_removetheme_key)));

		// a second dictionary, right-to-left, and an installed theme
		File databases = context.getDir("databases", Context.MODE_PRIVATE);
		// A file starting with a header line is placed in the app's databases folder.
		FileOutputStream out = new FileOutputStream(new File(databases, "arb.dat"));
		out.write("SLIDEIT-DAT 1\n".getBytes("UTF-8"));
		out.close();
		File theme = new File(context.getDir("theme", Context.MODE_PRIVATE), "com.zendezo.slideit.skin.blue");
		new File(theme, "drawable").mkdirs();
		FileOutputStream props = new FileOutputStream(new File(theme, "ThemeProperties.xml"));
		// A lower-case theme root with version code 5.
		props.write(("<?xml version=\"1.0\"?><theme name=\"Blue\" description=\"blue\" versionCode=\"5\"></theme>").getBytes("UTF-8"));
		props.close();

		// The activity is reopened, so the entries are checked against the new files.
		root = open(new Intent()).getPreferenceScreen();
		assertNotNull(root.findPreference(key(R.string.pref_removedictionary_key)));
		assertNotNull(root.findPreference(key(R.string.pref_rightlanguage_key)));
		Preference removeTheme = root.findPreference(key(R.string.pref_removetheme_key));
		assertNotNull(removeTheme);
	}
}
