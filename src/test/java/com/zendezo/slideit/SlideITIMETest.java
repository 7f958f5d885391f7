/*
 * Exercises the input method end to end through an ImeHost. Each test creates the host with an
 * input type, and the host is stopped after the test. The host lays out the keys, sends taps,
 * slides, holds and drags to key positions, and reads the edited text back. The tests cover
 * drawing, typing, slides, suggestions and the user dictionary, layouts and modes, the arrow pad,
 * resizing, languages, shortcuts, voice input, inserted dates, launcher keys, and private
 * commands. Many steps idle the main looper or wait for the engine, because loading, saving and
 * broadcasts finish later.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.InputMode;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.LangData;
import com.zendezo.slideit.core.LayoutMode;
import com.zendezo.slideit.core.ResizeOperation;
import com.zendezo.slideit.core.SuggestionsList;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.ZipDictionary;
import com.zendezo.slideit.preference.ArrowPadMode;
import com.zendezo.slideit.view.ArrowPadModeDialog;
import com.zendezo.slideit.vt.lite.R;
import com.zendezo.tutorial.slideit.HorizontalPagerWizard;

/** The keyboard's jobs, from SlideITIME as the host creates it, through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SlideITIMETest {
	private ImeHost host;

	@After
	public void stop() {
		if (host != null)
			host.stop();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static boolean suggests(SuggestionsList list, String word) {
		// A null list counts as no match instead of throwing.
		for (int i = 0; list != null && i < list.getNumberSolution(); i++) {
			if (word.equals(list.getSolution(i).getDisplayText(false, false, false)))
				return true;
		}
		return false;
	}

	@Test
	public void showsTheEnglishKeysDrawnWithTheDefaultTheme() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		assertEquals("qwertyuiopasdfghjklzxcvbnm", new String(LangData.getInstance().lowerKeyboardLetters));
		assertEquals("Default", host.keys().getKeyboardTheme().getName());
		Point q = host.key('q'), p = host.key('p'), m = host.key('m');
		// Key centres must keep the QWERTY shape: q left of p on the same row, m on a lower row,
		// and every key inside the keyboard's height.
		assertTrue(q.x < p.x && q.y == p.y && q.y < m.y && m.y < host.keys().getHeight());

		Bitmap drawn = Bitmap.createBitmap(host.keys().getWidth(), host.keys().getHeight(), Bitmap.Config.ARGB_8888);
		host.keys().draw(new Canvas(drawn));
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = q.x; x < p.x; x++)
			colours.add(drawn.getPixel(x, q.y));
		// The pixels sampled along the row from q to p must hold more than two colours, which
		// shows the keys were actually drawn rather than filled flat.
		assertTrue(colours.size() > 2);
	}

	@Test
	public void tapsTypeLettersAndSpaceBackspaceReturnShiftAct() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		host.type("hi");
		// The first letter in the field is capitalised automatically, so typing hi gives Hi.
		assertEquals("Hi", host.text());
		host.tap(KeyArea.SPACE_AREA);
		assertEquals("Hi ", host.text());
		host.tap(KeyArea.BACK_SPACE_AREA);
		host.tap(KeyArea.RETURN_AREA);
		// Backspace removes the space and return inserts a newline into this multi-line field.
		assertEquals("Hi\n", host.text());
		host.type("ok");
		host.tap(KeyArea.SHIFT_AREA);
		host.type("ok");
		host.tap(KeyArea.SHIFT_AREA);
		host.tap(KeyArea.SHIFT_AREA);
		host.type("ok");
		// Trace: the first ok becomes Ok through the capital at the start of a line, one shift tap
		// capitalises only the next letter (Ok), and two taps lock caps (OK), so the text ends
		// OkOkOK.
		assertEquals("Hi\nOkOkOK", host.text());
	}

	@Test
	public void slidesCommitTheWordsTheirTrailsSpellSpacedAndCapitalised() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.slide("hello");
		host.slide("world");
		host.tap(KeyArea.POINT_AREA);
		host.slide("the");
		host.slide("weather");
		host.tap(KeyArea.POINT_AREA);
		host.tap(KeyArea.SPACE_AREA);
		host.type("ok");
		// Trace: each slid word gets a space before it, the point key ends the sentence, and the
		// next word is capitalised. After the second point, the typed ok needs the explicit space
		// tap.
		assertEquals("Hello world. The weather. Ok", host.text());
	}

	@Test
	public void backspaceAfterASlideDeletesTheWord() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.slide("hello");
		host.slide("world");
		host.tap(KeyArea.BACK_SPACE_AREA);
		// One backspace straight after a slid word removes the whole word, but keeps the space
		// that followed the first word.
		assertEquals("Hello ", host.text());
	}

	@Test
	public void aShortcutTypedInLowerCaseOffersItsText() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		// The shortcut is saved through ShortCutActivity's dialog while the keyboard runs; idling
		// after building the screen and after saving lets queued work finish before typing.
		ShortCutActivity screen = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
		host.idle(0);
		screen.findViewById(R.id.cont_addshortcut).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.edit_shortcut)).setText("brb");
		((EditText) add.findViewById(R.id.edit_fullword)).setText("be right back");
		add.findViewById(R.id.button_save_addshortcut).performClick();
		host.idle(0);
		host.type("ok");
		host.tap(KeyArea.SPACE_AREA);
		host.type("brb");
		host.tapFirstSuggestion();
		// Taking the first suggestion for brb puts the expansion and a trailing space after Ok and
		// its space.
		assertEquals("Ok be right back ", host.text());
	}

	@Test
	public void germanHasTheZKeyWhereEnglishHasY() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		Point y = host.key('y');
		// German is extracted and listed after English, and input is restarted so the list is read
		// again. The language key then moves on to German, and waitForEngine lets it load.
		ZipDictionary.extractDictionary(host.ime, "ger");
		LanguageManager.saveUsingLanguages(host.ime, "eng,ger");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.tap(KeyArea.LANG_AREA);
		host.waitForEngine();
		host.tap(y);
		// The tap hits the point where the English layout has y; on the German layout that point
		// types z, capitalised at the start of the field.
		assertEquals("Z", host.text());
	}

	@Test
	public void suggestionsAppearATapCommitsOneAndPlusMinusKeepWords() throws Exception {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.type("hel");
		assertTrue(suggests(host.keys().getSuggestionsList(), "Hello"));
		host.tapFirstSuggestion();
		assertEquals("Hello ", host.text());

		host.type("zorp");
		// For a word the dictionary does not know, the add/remove key shows PLUS, and tapping it
		// adds the word and marks the dictionary changed.
		assertEquals(ResizeOperation.PLUS, host.keys().getAddSupIconState());
		host.tap(KeyArea.ADD_SUP_AREA);
		assertTrue(IEngineLib.doHasDictionaryChanged());
		// Hidden with a changed dictionary, the keyboard saves it to eng.dat.
		host.ime.onWindowHidden();
		// Idling 2100 ms of looper time lets the save that follows hiding run, and waitForEngine
		// holds until it ends before eng.dat is read.
		host.idle(2100);
		host.waitForEngine();
		// The saved file must hold the added word as a tab-separated W line.
		assertTrue(read(new File(host.ime.getDir("databases", 0), "eng.dat")).contains("W\tzorp\n"));
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.ime.onWindowShown();
		host.tap(KeyArea.SPACE_AREA);
		host.type("zor");
		assertTrue(suggests(host.keys().getSuggestionsList(), "zorp"));
		host.type("p");
		// Once zorp is known, the key shows MINUS; tapping it removes the word, so zor no longer
		// suggests it.
		assertEquals(ResizeOperation.MINUS, host.keys().getAddSupIconState());
		host.tap(KeyArea.ADD_SUP_AREA);
		host.tap(KeyArea.SPACE_AREA);
		host.type("zor");
		assertTrue(!suggests(host.keys().getSuggestionsList(), "zorp"));
	}

	@Test
	public void symbolsSmileysAbcModeAndNumberAndPasswordFields() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.tap(KeyArea.LAYOUT_AREA);
		assertEquals(LayoutMode.SYMBOLS_MODE, host.keys().getLayoutMode());
		// symbol(0) is the first key position on the current page: 1 on the symbols page and :-)
		// on the smileys page, which gives 1:-).
		host.tap(host.symbol(0));
		host.tap(KeyArea.SMILEYS_AREA);
		host.tap(host.symbol(0));
		assertEquals("1:-)", host.text());
		host.tap(KeyArea.LAYOUT_AREA);
		assertEquals(LayoutMode.LETTERS_MODE, host.keys().getLayoutMode());
		host.tap(KeyArea.KBD_MODE_AREA);
		assertEquals(InputMode.ABC_MODE, host.keys().getKBDMode());
		host.tap(KeyArea.KBD_MODE_AREA);
		assertEquals(InputMode.SLIDE_MODE, host.keys().getKBDMode());

		host.startInput(InputType.TYPE_CLASS_NUMBER);
		// A number field opens on the symbols layout, and a password field opens on letters in ABC
		// mode.
		assertEquals(LayoutMode.SYMBOLS_MODE, host.keys().getLayoutMode());
		host.startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		assertEquals(LayoutMode.LETTERS_MODE, host.keys().getLayoutMode());
		assertEquals(InputMode.ABC_MODE, host.keys().getKBDMode());
	}

	@Test
	public void theArrowPadOpensMovesTheCursorAndItsMenuChangesItsPlace() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		// From the defaults: a long press on the comma key opens the pad.
		host.type("hi");
		host.hold(host.key(KeyArea.COMMA_AREA));
		assertEquals(ArrowPadMode.BOTTOM.code, ArrowPadModeDialog.readMode(host.ime));
		View pad = host.frame.findViewWithTag("ARROW_PAD");
		// The pad ends in a square as tall as the pad, and the rest of its width holds the arrows;
		// the tap points below are fractions of these two parts.
		int square = pad.getHeight(), arrows = pad.getWidth() - square;
		// A tap at five eighths across the arrows must move the cursor from 2, after hi, to 1.
		host.tapOn(pad, new Point(arrows * 5 / 8, square / 2));
		assertEquals(1, host.edit.getSelectionStart());
		// A touch that the system cancels while the arrow is held stops the cursor.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, arrows * 5 / 8, square / 2, 0));
		host.idle(100);
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, arrows * 5 / 8, square / 2, 0));
		// Two seconds of idling after the cancel must leave the cursor at 1, so the press held for
		// 100 ms moves nothing once it is cancelled.
		host.idle(2000);
		assertEquals(1, host.edit.getSelectionStart());

		// The centre of the square opens the pad's menu; item 2 stores the TOP mode, which
		// readMode then returns.
		host.tapOn(pad, new Point(pad.getWidth() - square / 2, square / 2));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(2);
		assertEquals(ArrowPadMode.TOP.code, ArrowPadModeDialog.readMode(host.ime));
	}

	@Test
	public void theKeyboardIsResizedAndItsSizeKept() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		String key = host.ime.getString(R.string.pref_kbdheightportrait_key);
		int before = host.keys().getHeight();
		float stored = Preferences2.getFloat2(host.ime, key, 0f);
		// With no word typed, the add/remove key shows RESIZE and a tap opens the overlay.
		assertEquals(ResizeOperation.RESIZE, host.keys().getAddSupIconState());
		host.tap(KeyArea.ADD_SUP_AREA);
		View resize = host.frame.findViewWithTag("RESIZE");
		int x = resize.getWidth() / 2;
		// Dragging the top strip down makes the keyboard lower.
		host.drag(resize, new Point(x, 4), new Point(x, 4 + 30));
		assertTrue(host.keys().getHeight() < before);
		host.drag(resize, new Point(x, 4), new Point(x, 4 - 40));
		// finishResize ends the overlay; after idling, the stored portrait height must be greater
		// than the value read before the drags.
		host.frame.finishResize();
		host.idle(0);
		assertTrue(host.keys().getHeight() > before);
		assertTrue(Preferences2.getFloat2(host.ime, key, 0f) > stored);
	}

	@Test
	public void theLanguageKeySwitchesToTheNextLanguageAndTheDialogBack() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		ZipDictionary.extractDictionary(host.ime, "ger");
		LanguageManager.saveUsingLanguages(host.ime, "eng,ger");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.tap(KeyArea.LANG_AREA);
		host.waitForEngine();
		// Both the saved current language and the pack loaded in LangData must now be ger.
		assertEquals("ger", LanguageManager.getCurrentLanguage(host.ime));
		assertEquals("ger", LangData.getInstance().langPack);
		// the view shown while the engine loaded the language is gone
		assertNull(host.frame.findViewWithTag("INIT"));

		host.hold(host.key(KeyArea.LANG_AREA));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A long press opens the language list, and the item labelled English [US] is clicked by
		// its position to switch back to eng.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("English [US]"));
		host.waitForEngine();
		assertEquals("eng", LanguageManager.getCurrentLanguage(host.ime));
	}

	@Test
	public void shortCutActivityListsAddsEditsAndDeletesShortcuts() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		ShortCutActivity screen = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
		host.idle(0);
		screen.findViewById(R.id.cont_addshortcut).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.edit_shortcut)).setText("brb");
		((EditText) add.findViewById(R.id.edit_fullword)).setText("be right back");
		add.findViewById(R.id.button_save_addshortcut).performClick();
		host.idle(0);
		// The shortcut is listed in upper case though it was entered as brb, and its expansion is
		// shown as typed.
		assertEquals("BRB", shortcut(screen, R.id.text_shortcut));
		assertEquals("be right back", shortcut(screen, R.id.text_fullword));

		row(screen).findViewById(R.id.cmd_edit_shortcut).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.edit_fullword)).setText("be back");
		edit.findViewById(R.id.button_save_updateshortcut).performClick();
		host.idle(0);
		assertEquals("be back", shortcut(screen, R.id.text_fullword));

		row(screen).findViewById(R.id.cmd_delete_shortcut).performClick();
		// Deleting asks for confirmation; after the positive button, two idles let the queued work
		// settle before the rows are counted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		host.idle(0);
		assertEquals(0, screen.listView.getAdapter().getCount());
	}

	private static View row(ShortCutActivity screen) {
		// Builds the first row fresh from the adapter, so each read shows the current data.
		return screen.listView.getAdapter().getView(0, null, screen.listView);
	}

	private static String shortcut(ShortCutActivity screen, int id) {
		return ((TextView) row(screen).findViewById(id)).getText().toString();
	}

	@Test
	public void voiceResultsFromTheRecognizerAndFromSpeechToTextAreCommitted() throws Exception {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "com.example.voice";
		recognizer.serviceInfo.name = "com.example.voice.Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), recognizer);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.zendezo.slideit.permission.stt.SpeechRecognition");
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.tap(KeyArea.SPEECH_TO_TEXT_AREA);
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello")));
		// A hello result delivered to the latest recognizer must be committed as Hello with a
		// trailing space.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		host.idle(0);
		assertEquals("Hello ", host.text());

		ActivityController<SpeechToText> stt = Robolectric.buildActivity(SpeechToText.class).setup();
		// After 300 ms, SpeechToText must have asked for ACTION_RECOGNIZE_SPEECH with
		// startActivityForResult; the reply carrying world is then fed back to it.
		host.idle(300);
		Intent asked = shadowOf(stt.get()).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("world")));
		shadowOf(stt.get()).receiveResult(asked, Activity.RESULT_OK, result);
		stt.destroy();
		// The broadcast's message comes from a thread of its own after a pause.
		for (int i = 0; i < 50 && !host.text().equals("Hello world"); i++) {
			Thread.sleep(100);
			host.idle(0);
		}
		assertEquals("Hello world", host.text());
	}

	@Test
	public void dateTimeAndEmailAreInsertedAndLauncherKeysStartApps() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.dragFromTo(host.key(KeyArea.LAYOUT_AREA), host.key('d'));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog, so month 0 shows as 1 in the expected M/d/yy
		// text.
		date.updateDate(2024, 0, 15);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		assertEquals("1/15/24", host.text());

		host.dragFromTo(host.key(KeyArea.LAYOUT_AREA), host.key('t'));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 41);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		assertEquals("1/15/24 9:41 AM", host.text());

		Preferences2.putString(host.ime, host.ime.getString(R.string.pref_emailuser_key), "me@example.com");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.dragFromTo(host.key(KeyArea.LAYOUT_AREA), host.key('e'));
		// Once the email address is stored and input restarted, the e launcher key appends it
		// after a space.
		assertTrue(host.text().endsWith(" me@example.com"));

		host.dragFromTo(host.key(KeyArea.LAYOUT_AREA), host.key('k'));
		// The k launcher key starts the image-capture activity from the input method's own
		// context.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host.ime).getNextStartedActivity().getAction());
	}

	@Test
	public void firstShowAsksThePrivacyPolicyThenTheWizardAndPrivateCommandsNeedTheToken() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.ime.getString(R.string.txt_privacypolicy_title), shadowOf(policy).getTitle().toString());
		policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		// Accepting the policy shown on first use starts HorizontalPagerWizard next.
		assertEquals(HorizontalPagerWizard.class.getName(), shadowOf(host.ime).getNextStartedActivity().getComponent().getClassName());

		Preferences2.putInt(host.ime, "tokenID", 42);
		Bundle command = new Bundle();
		command.putInt("zendezo.slideit.key.tokenID", 41);
		host.tap(KeyArea.LAYOUT_AREA);
		host.ime.onAppPrivateCommand("zendezo.slideit.private.command.RestartKBD", command);
		// Token 41 does not match the stored 42, so the restart command is ignored and the symbols
		// layout stays.
		assertEquals(LayoutMode.SYMBOLS_MODE, host.keys().getLayoutMode());
		command.putInt("zendezo.slideit.key.tokenID", 42);
		host.ime.onAppPrivateCommand("zendezo.slideit.private.command.RestartKBD", command);
		// With the matching token 42, the restart brings the keyboard back to letters.
		assertEquals(LayoutMode.LETTERS_MODE, host.keys().getLayoutMode());

		command.putInt("animationStyle", android.R.style.Animation_Translucent);
		command.putBoolean("isDisplay", false);
		host.ime.onAppPrivateCommand("zendezo.slideit.private.command.AnimationIME", command);
		// The animation command must set the given style on the input method's window attributes.
		assertEquals(android.R.style.Animation_Translucent, host.ime.getWindow().getWindow().getAttributes().windowAnimations);
	}
}
