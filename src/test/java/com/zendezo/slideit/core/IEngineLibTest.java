package com.zendezo.slideit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.dataobject.KeyValuePair;
import com.zendezo.slideit.engine.ShortCutManager;
import com.zendezo.slideit.language.DictionaryLoader;

@RunWith(RobolectricTestRunner.class)
public class IEngineLibTest {

	private static final byte[] NONE = {'\n'};

	private Context app;
	private LangData lang;
	private final int[] centreX = new int[26];
	private final int[] centreY = new int[26];

	/** Writes eng.dat, has the app load the engine on it, and lays out 40 px keys in rows. */
	@Before
	public void loadEngine() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FileOutputStream out = new FileOutputStream(new File(app.getDir("databases", 0), "eng.dat"));
		out.write("SLIDEIT-DAT 1\nW\thello\n".getBytes("UTF-8"));
		out.close();
		DictionaryLoader.initEngine(app, "eng");
		IEngineLib.setEngineLock(false);

		lang = LangData.getNewInstance();
		int key = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < lang.numberOfLetterKeysPerLines[row]; col++, key++) {
				centreX[key] = 20 * row + 40 * col + 20;
				centreY[key] = 50 * row + 25;
			}
		}
		IEngineLib.doSetLayoutData(centreX, centreY, centreX, centreY, 40, 50, 40, 50);
	}

	@After
	public void release() {
		IEngineLib.setEngineLock(true);
		LangData.reset();
	}

	/** Down and up on area along the centres of the given letters' keys (one point for no letters). */
	private DataOutputUI touch(KeyArea area, String letters, String before) {
		int n = Math.max(letters.length(), 1);
		int[] xs = new int[n];
		int[] ys = new int[n];
		for (int i = 0; i < letters.length(); i++) {
			int key = new String(lang.lowerKeyboardLetters).indexOf(letters.charAt(i));
			xs[i] = centreX[key];
			ys[i] = centreY[key];
		}
		IEngineLib.doActionDown(xs[0], ys[0], area.code, -1, before.getBytes(), NONE, NONE);
		return IEngineLib.doActionUp(xs[n - 1], ys[n - 1], n, xs, ys, area.code, -1, null, before.getBytes(), NONE, NONE);
	}

	private DataOutputUI afterUp(KeyArea area, String before) {
		return IEngineLib.doActionAfterUp(area.code, before.getBytes(), NONE, NONE);
	}

	private static boolean suggests(DataOutputUI ui, String word, SuggestionStyle style) {
		for (int i = 0; i < ui.suggestionsList.getNumberSolution(); i++) {
			SuggestionEntry entry = ui.suggestionsList.getSolution(i);
			if (word.equals(entry.getDisplayText(false, false, false)) && entry.type == style)
				return true;
		}
		return false;
	}

	@Test
	public void tapsAndSlidesTypeTheKeysLetters() {
		assertEquals("eng", lang.langPack);
		assertEquals("qwertyuiopasdfghjklzxcvbnm", new String(lang.lowerKeyboardLetters));

		assertEquals("h", touch(KeyArea.LETTERS_AREA, "h", "\n").textToInsert);
		DataOutputUI after = afterUp(KeyArea.LETTERS_AREA, "\nh");
		assertEquals(LayoutMode.LETTERS_MODE, after.layoutMode);
		assertEquals(InputMode.SLIDE_MODE, after.kbdMode);
		assertTrue(suggests(after, "hello", SuggestionStyle.COMPLETION));

		touch(KeyArea.SHIFT_AREA, "", "\nh");
		assertEquals(ShiftState.SHIFT, afterUp(KeyArea.SHIFT_AREA, "\nh").caseState);
		DataOutputUI shifted = touch(KeyArea.LETTERS_AREA, "i", "\nh");
		assertEquals("I", shifted.textToInsert);
		assertEquals(ShiftState.OFF, shifted.caseState);

		assertEquals("helo", touch(KeyArea.LETTERS_AREA, "hello", "\n").textToInsert);
		assertTrue(suggests(afterUp(KeyArea.LETTERS_AREA, "\nhelo"), "hello", SuggestionStyle.COMPLETION));
		assertEquals(SpecialKey.SPACE_KEY, touch(KeyArea.SPACE_AREA, "", "\nhelo").keyCode);
	}

	@Test
	public void wordsAndShortcutsAreKeptInTheLanguagesDatFile() {
		ShortCutManager shortcuts = new ShortCutManager();
		assertTrue(shortcuts.saveShortCut("brb", "be right back", false));
		assertFalse(shortcuts.saveShortCut("brb", "bye", false));
		touch(KeyArea.ADD_SUP_AREA, "", "\nzorp");
		assertEquals(BannerMessage.WORD_ADDED, afterUp(KeyArea.ADD_SUP_AREA, "\nzorp").bannerMessageNumber);
		assertTrue(IEngineLib.doHasDictionaryChanged());
		IEngineLib.doSaveDictionary();
		assertFalse(IEngineLib.doHasDictionaryChanged());

		DictionaryLoader.initDictionary(app, "eng", 1);
		KeyValuePair kept = (KeyValuePair) shortcuts.getShortCuts().getShortCut(0);
		assertEquals("brb", kept.key);
		assertEquals("be right back", kept.value);
		assertTrue(suggests(afterUp(KeyArea.LETTERS_AREA, "\nbrb"), "be right back", SuggestionStyle.SHORTCUT));
		assertEquals(ResizeOperation.MINUS, afterUp(KeyArea.LETTERS_AREA, "\nzorp").addSupIconState);
	}
}
