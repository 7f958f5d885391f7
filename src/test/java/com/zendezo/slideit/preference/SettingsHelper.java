package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

/** Opens the main settings screen and taps its entries. */
final class SettingsHelper {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Preferences openSettings() {
		return Robolectric.buildActivity(Preferences.class, new Intent(context(), Preferences.class)).setup().get();
	}

	/** Taps the entry of the main settings screen that opens the given screen, and starts it with the intent sent. */
	static <T extends Activity> T open(Class<T> screen) {
		Preferences settings = openSettings();
		Preference entry = findOpening(settings.getPreferenceScreen(), screen.getName());
		entry.performClick(settings.getPreferenceScreen());
		Intent sent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, sent).setup().get();
	}

	private static Preference findOpening(PreferenceGroup group, String className) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (p.getIntent() != null && className.equals(p.getIntent().getComponent().getClassName())) return p;
			if (p instanceof PreferenceGroup) {
				Preference found = findOpening((PreferenceGroup) p, className);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Drags a row of a drag-and-drop list by its grabber up onto the row at position to. */
	static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		View grabber = row.findViewById(R.id.cont_grabber);
		float x = grabber.getLeft() + grabber.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		// the list drops at the row 32 px above the dragged row's middle
		float toY = list.getChildAt(to - list.getFirstVisiblePosition()).getTop() + 32;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	static Preference tap(Preferences settings, int keyId) {
		Preference preference = settings.findPreference(context().getString(keyId));
		preference.performClick(settings.getPreferenceScreen());
		return preference;
	}

	/** Taps the first entry of the given class. */
	static Preference tapFirst(Preferences settings, Class<?> type) {
		Preference preference = find(settings.getPreferenceScreen(), type);
		preference.performClick(settings.getPreferenceScreen());
		return preference;
	}

	static Preference find(PreferenceGroup group, Class<?> type) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (type.isInstance(p)) return p;
			if (p instanceof PreferenceGroup) {
				Preference found = find((PreferenceGroup) p, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps a row of a list dialog; the list posts its dismiss to the window, done here at once. */
	static void choose(AlertDialog dialog, int row) {
		dialog.getListView().performItemClick(null, row, 0);
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
