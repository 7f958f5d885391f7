/*
 * Builds PopupActivity through its whole Robolectric lifecycle, checks that it is not finishing,
 * clicks its button_finish view, and expects the activity to be finishing after the click.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

	@Test
	public void theDictionaryUpdatePopupClosesOnItsButton() {
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
		assertFalse(popup.isFinishing());
		popup.findViewById(R.id.button_finish).performClick();
		assertTrue(popup.isFinishing());
	}
}
