/*
 * Drives the main settings screen through its action entries (upgrade, share, news, privacy
 * policy, about and support) and checks the intent each starts or the dialog each shows. A second
 * test checks the screen that stores the user's email. Intents started by the settings activity
 * are read from its shadow in tap order, so each getNextStartedActivity call must follow its own
 * tap. The news popup is read from the application instead. The email test starts its screen
 * directly with the tip action rather than through the settings list.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class AboutAndActionsTest {

	private final Context context = SettingsHelper.context();

	@Test
	public void customActionsAboutAndSupport() {
		Preferences settings = SettingsHelper.openSettings();

		SettingsHelper.tap(settings, R.string.pref_upgradedemo_key);
		Intent upgrade = shadowOf(settings).getNextStartedActivity();
		// Upgrade goes to the app class with a custom action, not to the store.
		assertEquals("com.zendezo.slideit.upgrade.product", upgrade.getAction());
		assertEquals(SlideITApp.class.getName(), upgrade.getComponent().getClassName());

		SettingsHelper.tap(settings, R.string.pref_share_key);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// Share and support are wrapped in a system chooser, so the intent that matters sits under
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(context.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));

		SettingsHelper.tap(settings, R.string.pref_news_key);
		// The changelog popup is started through the application, so it does not appear on the
		// settings activity's queue.
		Intent news = shadowOf(settings.getApplication()).getNextStartedActivity();
		assertEquals(ActivityPopupAlert.class.getName(), news.getComponent().getClassName());
		assertEquals(R.layout.view_changelog, news.getIntExtra("com.zendezo.slideit.popupview", 0));

		SettingsHelper.tap(settings, R.string.pref_privacypolicy_key);
		AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(policy.isShowing());
		assertEquals(context.getString(R.string.txt_privacypolicy_title), shadowOf(policy).getTitle().toString());
		policy.dismiss();

		SettingsHelper.tap(settings, R.string.pref_about_key);
		TextView about = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_about);
		// The about text is passed as the failure message, so a mismatch shows what the dialog
		// held.
		assertTrue(about.getText().toString(), about.getText().toString().contains("Version 1.0"));

		SettingsHelper.tapFirst(settings, PrefGetSupport.class);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
		// Only the scheme is set; the test checks no recipient.
		assertEquals("mailto:", sendTo.getDataString());
		assertTrue(sendTo.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.support_email_infodevice)));
	}

	@Test
	public void userEmailIsSavedForTheKeyboard() {
		PrefEmail screen = Robolectric.buildActivity(PrefEmail.class,
				new Intent(PrefEmail.displayTipAction).setClass(context, PrefEmail.class)).setup().get();
		// Opening with the tip action while no email is stored shows the empty-email tip as a
		// toast.
		assertEquals(context.getString(R.string.texttip_emailuser_empty), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edit_email)).setText("ann@mail.example");
		screen.findViewById(R.id.btn_email_save).performClick();
		assertEquals("ann@mail.example", Preferences2.getString2(context, context.getString(R.string.pref_emailuser_key)));
		// The value must reach both the stored preference and the object returned by
		// Preferences2.getOrCreate.
		assertEquals("ann@mail.example", Preferences2.getOrCreate(context).emailUser);
		assertTrue(screen.isFinishing());
	}
}
