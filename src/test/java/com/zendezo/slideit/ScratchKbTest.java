package com.zendezo.slideit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.engine.EngineTask;

@RunWith(RobolectricTestRunner.class)
public class ScratchKbTest {
	static void tap(View kv, android.graphics.Point p) {
		long t = android.os.SystemClock.uptimeMillis();
		kv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		kv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}
	@Test
	public void explore() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(act);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText edit = new EditText(act);
		root.addView(edit);
		act.setContentView(root);
		SlideITIME ime = Robolectric.buildService(SlideITIME.class).create().get();
		System.out.println("created; lock=" + IEngineLib.isEngineLock() + " running=" + EngineTask.isAnyRunning());
		View v = ime.onCreateInputView();
		root.addView(v);
		EditorInfo ei = new EditorInfo();
		InputConnection ic = edit.onCreateInputConnection(ei);
		ime.onCreateInputMethodInterface().startInput(ic, ei);
		ime.onStartInputView(ei, false);
		for (int i = 0; i < 50 && (EngineTask.isAnyRunning() || IEngineLib.isEngineLock()); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("after init; lock=" + IEngineLib.isEngineLock() + " running=" + EngineTask.isAnyRunning());
		ime.onStartInputView(ei, false);
		ime.onWindowShown();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("frame " + v.getWidth() + "x" + v.getHeight() + " attached=" + v.isAttachedToWindow());
		com.zendezo.slideit.core.SlideKeyboardView kv = ((com.zendezo.slideit.core.ViewFrameKeyboard) v).getViewKeyboard();
		System.out.println("kbd " + kv.getLeft() + "," + kv.getTop() + " " + kv.getWidth() + "x" + kv.getHeight());
		com.zendezo.slideit.core.KeyboardLayout kl = kv.getLayoutKeyboard();
		for (int i = 0; i < 26; i++) { android.graphics.Point p = kl.getLetterPoint(i); System.out.print(p == null ? "null " : p.x + ":" + p.y + " "); }
		System.out.println();
		tap(kv, kl.getLetterPoint(15)); tap(kv, kl.getLetterPoint(7));
		System.out.println("text after h,i: [" + edit.getText() + "]");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		java.io.FileOutputStream fo = new java.io.FileOutputStream("/tmp/kb-shot.png"); b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fo); fo.close();
	}
}
