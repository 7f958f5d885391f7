package com.zendezo.slideit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.LangData;
import com.zendezo.slideit.core.LayoutMode;
import com.zendezo.slideit.core.SlideKeyboardView;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.engine.EngineTask;

/**
 * The host's part for the keyboard under Robolectric: an activity holding an EditText, and
 * SlideITIME created as Android creates an input method (onCreate, onCreateInputView, startInput
 * and onStartInputView on the EditText's InputConnection, onWindowShown), its input view placed
 * under the field.
 * Touches go to the keyboard view at the keys' own positions.
 */
public final class ImeHost {
	public final Activity activity;
	public final EditText edit;
	public final ServiceController<SlideITIME> service;
	public final SlideITIME ime;
	public final ViewFrameKeyboard frame;
	private final LinearLayout root;

	/** A new process: the app keeps its licence check in statics, and none has run yet. */
	public static void resetLicenceState() {
		LicenseManager2.inProgress = false;
		if (LicenseManager2.peekInstance() != null)
			LicenseManager2.peekInstance().stop();
	}

	public ImeHost(int inputType) {
		activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		edit = new EditText(activity);
		root.addView(edit);
		activity.setContentView(root);
		resetLicenceState();
		// Android binds the selected input method before a field takes focus: the engine's first
		// init is over by the time the input view is asked for.
		service = Robolectric.buildService(SlideITIME.class).create();
		ime = service.get();
		waitForEngine();
		frame = (ViewFrameKeyboard) ime.onCreateInputView();
		root.addView(frame);
		startInput(inputType);
		ime.onWindowShown();
		idle(0);
	}

	/** Focuses the field with the given input type and starts the keyboard's input on it. */
	public void startInput(int inputType) {
		edit.setInputType(inputType);
		edit.requestFocus();
		EditorInfo info = new EditorInfo();
		ime.onCreateInputMethodInterface().startInput(edit.onCreateInputConnection(info), info);
		ime.onStartInputView(info, false);
		idle(0);
	}

	/** Runs the main looper until the engine's task is over (it runs on its own thread). */
	public void waitForEngine() {
		for (int i = 0; i < 100 && (EngineTask.isAnyRunning() || IEngineLib.isEngineLock()); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			idle(0);
		}
		idle(0);
	}

	public void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public SlideKeyboardView keys() {
		return frame.getViewKeyboard();
	}

	public KeyboardLayout layout() {
		return keys().getLayoutKeyboard();
	}

	/** The centre of a letter's key. */
	public Point key(char letter) {
		KeyboardLayout l = layout();
		int index = new String(LangData.getInstance().lowerKeyboardLetters).indexOf(Character.toLowerCase(letter));
		Point p = l.getLetterPoint(index);
		int halfW = (l.getLetterPoint(1).x - l.getLetterPoint(0).x) / 2;
		int halfH = (l.getLetterPoint(10).y - l.getLetterPoint(0).y) / 2;
		return new Point(p.x + halfW, p.y + halfH);
	}

	/** The centre of a symbol key (symbols mode). */
	public Point symbol(int index) {
		KeyboardLayout l = layout();
		Point p = l.getSymbolPoint(index);
		int halfW = (l.getSymbolPoint(1).x - l.getSymbolPoint(0).x) / 2;
		int halfH = (l.getSymbolPoint(10).y - l.getSymbolPoint(0).y) / 2;
		return new Point(p.x + halfW, p.y + halfH);
	}

	/** The centre of a key of the current mode. */
	public Point key(KeyArea area) {
		AreaRect r = layout().getKeyByArea(keys().getLayoutMode(), area);
		return new Point((r.left + r.right) / 2, (r.top + r.bottom) / 2);
	}

	private void touch(View view, int action, long down, Point p) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private void touch(int action, long down, Point p) {
		touch(keys(), action, down, p);
	}

	/** A tap on the keyboard's window (its suggestion bar lies over the keys' top row). */
	public void tapBar(Point p) {
		press(frame, p, 50);
	}

	/** Down, a short hold, up, then the after-up time. */
	public void tap(Point p) {
		press(keys(), p, 50);
	}

	/** Down, held past the long-press time, up. */
	public void hold(Point p) {
		press(keys(), p, 1000);
	}

	/** A tap on another view of the keyboard's window (arrow pad, resize overlay). */
	public void tapOn(View view, Point p) {
		press(view, p, 50);
	}

	private void press(View view, Point p, int heldMillis) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, p);
		idle(heldMillis);
		touch(view, MotionEvent.ACTION_UP, down, p);
		idle(300);
	}

	/** A drag on a view in ten moves. */
	public void drag(View view, Point from, Point to) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, from);
		for (int s = 1; s <= 10; s++) {
			idle(10);
			touch(view, MotionEvent.ACTION_MOVE, down, new Point(from.x + (to.x - from.x) * s / 10, from.y + (to.y - from.y) * s / 10));
		}
		touch(view, MotionEvent.ACTION_UP, down, to);
		idle(300);
	}

	/** A drag on the keys from one point to another (a layout key drag picks a shortcut). */
	public void dragFromTo(Point from, Point to) {
		drag(keys(), from, to);
	}

	public void tap(KeyArea area) {
		tap(key(area));
	}

	/** Taps the letters' keys one after the other. */
	public void type(String letters) {
		for (char c : letters.toCharArray())
			tap(key(c));
	}

	/** Slides along the letters' keys, ten moves between two keys. */
	public void slide(String letters) {
		long down = SystemClock.uptimeMillis();
		Point from = key(letters.charAt(0));
		touch(MotionEvent.ACTION_DOWN, down, from);
		for (int i = 1; i < letters.length(); i++) {
			Point to = key(letters.charAt(i));
			for (int s = 1; s <= 10; s++) {
				idle(5);
				touch(MotionEvent.ACTION_MOVE, down, new Point(from.x + (to.x - from.x) * s / 10, from.y + (to.y - from.y) * s / 10));
			}
			from = to;
		}
		touch(MotionEvent.ACTION_UP, down, from);
		idle(300);
	}

	/** Taps the first suggestion: the start of the suggestion bar. */
	public void tapFirstSuggestion() {
		AreaRect bar = layout().getKeyByArea(LayoutMode.LETTERS_MODE, KeyArea.BANNER_AREA);
		tapBar(new Point(bar.left + 15, (bar.top + bar.bottom) / 2));
	}

	public String text() {
		return edit.getText().toString();
	}

	/** Draws the view into a PNG file. */
	public static File screenshot(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	public File screenshot(File file) throws Exception {
		return screenshot(root, file);
	}

	public void stop() {
		service.destroy();
	}
}
