/*
 * Checks how ThemeManager and ThemeParser turn theme sources into Theme objects. It covers the
 * built-in default, a folder written by ThemeFolder, inline XML (well-formed and broken), a
 * version too old to use, and a landscape properties file. Folder themes are chosen by storing the
 * path of their properties file under the theme key. Preferences2 is then reset before a new
 * ThemeManager loads.
 */
package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseArray;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.SuggestionStyle;
import com.zendezo.slideit.vt.lite.R;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	/**
	 * The application context, fetched again before each test.
	 */
	private Context context;
	/**
	 * The theme preference key, read from a string resource before each test.
	 */
	private String themeKey;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		themeKey = context.getString(R.string.pref_kbdtheme_key);
		Preferences2.reset();
	}

	@Test
	public void loadsDefaultThemeAndThemeFromThemeDir() throws Exception {
		Resources res = context.getResources();
		// The false flag asks for the portrait file; the last test passes true to get the
		// landscape one.
		Theme theme = new ThemeManager(context).loadCurrentTheme(false);
		assertEquals("Default", theme.getName());
		// The expected drawable mode differs by source: 2 here, 3 for a folder theme, and 1 for a
		// parse that fails.
		assertEquals(2, theme.getDrawableMode());
		SparseArray entries = ThemeResources.buildResourceMap();
		for (int i = 0; i < entries.size(); i++) {
			String name = ((ThemeSource) entries.valueAt(i)).getName();
			// Every id in the resource map must resolve. The image name is the assertion message,
			// so a failure names the missing image.
			assertNotNull(name, theme.getDrawable(res, entries.keyAt(i)));
		}
		assertEquals(Color.WHITE, theme.getKeyLetter().colorLabel);
		// Exact colours expected from the default theme's paints and suggestion style.
		assertEquals(0xFF3399FF, theme.getSlideLetterPaint().getColor());
		assertEquals(0xFFFFD54F, theme.getResourceCache().getComponent(SuggestionStyle.SELECTED_STYLE).getColorStyle());

		File dir = ThemeFolder.write(context, "com.example.theme.red", ThemeFolder.properties("Red", 4, "#FFFF0000"));
		Preferences2.putString(context, themeKey, dir.getPath() + "/ThemeProperties.xml");
		Preferences2.reset();
		theme = new ThemeManager(context).loadCurrentTheme(false);
		assertEquals("Red", theme.getName());
		assertEquals(3, theme.getDrawableMode());
		assertEquals(Color.RED, theme.getKeyLetter().colorLabel);
		// The folder theme must still supply a drawable for id 4.
		assertNotNull(theme.getDrawable(res, 4));
	}

	@Test
	public void parserReadsKeyboardFlagsAndResizeIconsAndFallsBackOnBrokenXml() {
		// Single-quoted attributes, two Keyboard flags set to false, and a resize popup that names
		// only two of its icons.
		String xml = "<Theme versionCode='4' name='T'>"
				+ "<Keyboard spaceLetterHorizontal='false' surfaceArrows='false' />"
				+ "<PopupResize icResizeVertical='height.png' icResizeClose='close.png'><Background color='#FF112233' /></PopupResize>"
				+ "</Theme>";
		Theme theme = new ThemeParser().parseTheme(new ByteArrayInputStream(xml.getBytes()));
		// The two false flags are expected to clear showShadow and showPreview while showBorder
		// stays true. Icons that are not named, such as maximize, stay null.
		assertFalse(theme.getBackground().showShadow);
		assertFalse(theme.getBackground().showPreview);
		assertTrue(theme.getBackground().showBorder);
		assertEquals("height.png", theme.getButtonPaint().heightName);
		assertEquals("close.png", theme.getButtonPaint().closeName);
		assertNull(theme.getButtonPaint().maximizeName);
		assertEquals(0xFF112233, theme.getButtonPaint().backgroundColor);

		// An unterminated tag must not throw. The parser is expected to return a theme named
		// Default with drawable mode 1.
		Theme broken = new ThemeParser().parseTheme(new ByteArrayInputStream("<Theme name='x'".getBytes()));
		assertEquals(1, broken.getDrawableMode());
		assertEquals("Default", broken.getName());
	}

	@Test
	public void tooOldFileThemeFallsBackToDefaultAndLandscapeFileWins() throws Exception {
		// Version code 2 is expected to be refused as too old.
		File old = ThemeFolder.write(context, "com.example.theme.old", ThemeFolder.properties("Old", 2, "#FFFF0000"));
		Preferences2.putString(context, themeKey, old.getPath() + "/ThemeProperties.xml");
		Preferences2.reset();
		assertEquals("Default", new ThemeManager(context).loadCurrentTheme(false).getName());
		// The refusal also rewrites the stored choice to the default theme's path.
		assertEquals(ThemeManager.defaultThemePath(), Preferences2.getString2(context, themeKey));

		File wide = ThemeFolder.write(context, "com.example.theme.wide", ThemeFolder.properties("Wide", 4, "#FFFF0000"));
		// A ThemeProperties_land.xml beside the portrait file is picked when loadCurrentTheme is
		// called with true.
		ThemeFolder.writeText(new File(wide, "ThemeProperties_land.xml"), ThemeFolder.properties("Wide land", 4, "#FF00FF00"));
		Preferences2.putString(context, themeKey, wide.getPath() + "/ThemeProperties.xml");
		Preferences2.reset();
		assertEquals("Wide", new ThemeManager(context).loadCurrentTheme(false).getName());
		assertEquals("Wide land", new ThemeManager(context).loadCurrentTheme(true).getName());
	}
}
