/*
 * Drives the alert popup activity through Robolectric. The title and message extras of its
 * starting intent must appear in its two text views, and two things each finish it: a click on its
 * OK button, or a later intent carrying the close-popup action.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPopupAlertTest {

	/**
	 * Builds, creates, starts and resumes the popup with the given intent, so its views exist by
	 * the time a test reads them.
	 */
	private ActivityController<ActivityPopupAlert> start(Intent intent) {
		return Robolectric.buildActivity(ActivityPopupAlert.class, intent).setup();
	}

	@Test
	public void popupShowsTitleAndMessageAndOkCloses() {
		Intent intent = new Intent();
		intent.putExtra("com.zendezo.slideit.popuptitle", "Dictionary");
		intent.putExtra("com.zendezo.slideit.popupmsg", "Saved 3 words");
		ActivityPopupAlert popup = start(intent).get();

		assertEquals("Dictionary", ((TextView) popup.findViewById(R.id.text_alertpopup_title)).getText().toString());
		assertEquals("Saved 3 words", ((TextView) popup.findViewById(R.id.text_alertpopup_msg)).getText().toString());
		assertFalse(popup.isFinishing());

		// Before the click the popup is not finishing, so finishing afterwards can only come from
		// the OK button.
		popup.findViewById(R.id.btn_alertpopup_ok).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void closePopupActionFinishesIt() {
		ActivityController<ActivityPopupAlert> controller = start(new Intent());
		// newIntent hands the close action to the instance already running instead of starting
		// another one, so finishing shows the popup acts on intents that arrive while it is open.
		controller.newIntent(new Intent("com.zendezo.slideit.ClosePopup"));
		assertTrue(controller.get().isFinishing());
	}
}
