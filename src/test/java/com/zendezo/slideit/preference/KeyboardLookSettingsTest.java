/*
 * Checks two kinds of screens that change how the keyboard looks. The animation screen is watched
 * through the input method manager's private-command listener: picking a style sends a command
 * with isDisplay false, preview sends one with isDisplay true, and apply stores the style's code
 * and closes the screen. The long-press dialog and a list preference on the main settings screen
 * are checked for the label they show and the number they store.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLookSettingsTest {

	private final Context context = SettingsHelper.context();

	/**
	 * Reads a stored int, with -1 meaning no value is stored.
	 */
	private int storedInt(int keyId) {
		return Preferences2.getInt2(context, context.getString(keyId), -1);
	}

	@Test
	public void animationIsPreviewedOnTheKeyboardAndApplied() {
		final List<Bundle> sent = new ArrayList<Bundle>();
		// Collects each private command's data bundle in order, and fails if any command has
		// another action.
		shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setAppPrivateCommandListener((view, action, data) -> {
					assertEquals("zendezo.slideit.private.command.AnimationIME", action);
					sent.add(data);
				});
		PrefAnimationIME screen = SettingsHelper.open(PrefAnimationIME.class);
		ListView list = (ListView) screen.findViewById(R.id.list_animation);
		assertEquals(AnimationStyle.values().length, list.getAdapter().getCount());
		// Rows follow the style codes, so a style's code is its row index.
		assertTrue(list.isItemChecked(AnimationStyle.DEFAULT.code));

		list.performItemClick(null, AnimationStyle.DIALOG_STYLE.code, 0);
		assertEquals(android.R.style.Animation_Dialog, sent.get(0).getInt("animationStyle"));
		// Picking a row sends the chosen style without showing the keyboard; the preview button
		// sends it again with display on.
		assertFalse(sent.get(0).getBoolean("isDisplay"));
		// the keyboard only takes a command carrying the stored token
		assertEquals(Preferences2.getInt2(context, "tokenID", 0), sent.get(0).getInt("zendezo.slideit.key.tokenID"));

		screen.findViewById(R.id.btn_animation_preview).performClick();
		assertTrue(sent.get(1).getBoolean("isDisplay"));

		screen.findViewById(R.id.btn_animation_apply).performClick();
		// Apply stores the style's code, not its resource id.
		assertEquals(AnimationStyle.DIALOG_STYLE.code, storedInt(R.string.pref_animationime_key));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void longPressTimeAndListSettings() {
		Preferences settings = SettingsHelper.openSettings();
		SettingsHelper.tap(settings, R.string.pref_longpresstime_key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.bar_longpress_time);
		TextView label = (TextView) dialog.findViewById(R.id.txtdialog_longpresstime);
		assertEquals(450, bar.getProgress());
		// The bar counts 100 ms less than the delay: progress 450 shows 0.55 seconds, and progress
		// 900 shows 1 seconds.
		assertEquals("0.55 seconds", label.getText().toString());
		bar.setProgress(900);
		assertEquals("1 seconds", label.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The stored value is the delay in milliseconds, 900 + 100 = 1000, written only after OK
		// and an idle main looper.
		assertEquals(1000, storedInt(R.string.pref_longpresstime_key));

		// a list setting shows its chosen entry and stores the value as a number
		PrefCustomListPreference trail = (PrefCustomListPreference) SettingsHelper.tap(settings, R.string.pref_slidetraileffect_key);
		// The summary shows the label of the stored value before any choice is made.
		assertEquals("Glow", trail.getSummary().toString());
		// choose taps the row whose index is the style's code, so these rows must also follow the
		// codes.
		SettingsHelper.choose(ShadowAlertDialog.getLatestAlertDialog(), TrailStyle.NEON_EFFECT.code);
		assertEquals(TrailStyle.NEON_EFFECT.code, storedInt(R.string.pref_slidetraileffect_key));
		assertEquals("Neon", trail.getSummary().toString());
	}
}
