/*
 * Covers two start-up flows. InfoActivity keeps showing the privacy policy dialog until it is
 * accepted. On the main screen's customize page, each step's setup button opens its own screen,
 * and skip and back move between steps and store the step number. Both flows click real dialog and
 * view buttons, then idle the main looper before checking results.
 */
package com.zendezo.slideit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendezo.slideit.InfoActivity;
import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.preference.PrefLanguage;
import com.zendezo.slideit.preference.PrefSyncDictionary;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.theme.ActivityThemeList;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class PolicyAndCustomizeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds InfoActivity and returns the latest alert dialog only while it is still showing. The
	 * latest dialog can be left over from earlier, so null means no dialog is up now.
	 */
	private AlertDialog openInfo() {
		Robolectric.buildActivity(InfoActivity.class).setup();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest != null && latest.isShowing() ? latest : null;
	}

	@Test
	public void infoAsksForThePolicyUntilItIsAccepted() {
		AlertDialog policy = openInfo();
		assertTrue(policy.isShowing());
		// Declining is followed by idling, so work posted by the click runs before the checks.
		policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PrivacyPolicyDialog.isPolicyAccepted(app));
		// declining asks again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog instance must appear, not the old one shown again.
		assertTrue(again != policy && again.isShowing());

		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PrivacyPolicyDialog.isPolicyAccepted(app));
		// Once accepted, opening the info screen shows no dialog.
		assertNull(openInfo());
	}

	/**
	 * Pops the next activity that this activity started and returns its class name, or null when
	 * nothing was started.
	 */
	private String started(SlideITApp activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void customizeStepsOpenTheirScreens() {
		// Policy accepted, customize step 1, the IME status flag set, and this app's IME both
		// enabled and default. This lands the main screen on the customize page, as checked below.
		PrivacyPolicyDialog.setPolicyAccepted(app, true);
		new PreferenceStore().putInt(app, "zendezo.slideit_customize_step", 1);
		new PreferenceStore().putBoolean(app, "zendezo.slideit_ime_status", true);
		InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), SlideITIME.class.getName(), "SlideIT", null);
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				app.getPackageName() + "/" + SlideITIME.class.getName());

		SlideITApp activity = Robolectric.buildActivity(SlideITApp.class,
				new Intent(Intent.ACTION_MAIN).setClass(app, SlideITApp.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewAnimator pages = (ViewAnimator) activity.findViewById(R.id.viewapp_anim);
		assertTrue(pages.getCurrentView() instanceof ViewCustomizeKBD);
		View page = pages.getCurrentView();
		TextView title = (TextView) page.findViewById(R.id.text_customizekbd_title);

		assertEquals(app.getString(R.string.customize_language_title), title.getText().toString());
		// The back button is hidden on the first step.
		assertEquals(View.GONE, page.findViewById(R.id.btn_back_customize).getVisibility());
		page.findViewById(R.id.btn_setup).performClick();
		assertEquals(PrefLanguage.class.getName(), started(activity));

		page.findViewById(R.id.btn_skip_customize).performClick();
		assertEquals(app.getString(R.string.customize_dictionary_title), title.getText().toString());
		// Skipping moves the title on to step 2 and stores 2 as the step number.
		assertEquals(2, new PreferenceStore().getInt(app, "zendezo.slideit_customize_step", 0));
		page.findViewById(R.id.btn_setup).performClick();
		assertEquals(PrefSyncDictionary.class.getName(), started(activity));

		// The third step's title is not checked; only its setup button is expected to open the
		// theme list.
		page.findViewById(R.id.btn_skip_customize).performClick();
		page.findViewById(R.id.btn_setup).performClick();
		assertEquals(ActivityThemeList.class.getName(), started(activity));

		// Back returns from the third step to the dictionary step.
		page.findViewById(R.id.btn_back_customize).performClick();
		assertEquals(app.getString(R.string.customize_dictionary_title), title.getText().toString());
	}
}
