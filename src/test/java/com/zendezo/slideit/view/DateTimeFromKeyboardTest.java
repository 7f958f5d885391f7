package com.zendezo.slideit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.text.InputType;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.zendezo.slideit.ImeHost;
import com.zendezo.slideit.core.KeyArea;

/** Date and time typed from the keyboard's shortcut drags (layout key to D, to T). */
@RunWith(RobolectricTestRunner.class)
public class DateTimeFromKeyboardTest {
	private ImeHost host;

	@After
	public void stop() {
		if (host != null)
			host.stop();
	}

	@Test
	public void insertsTheChosenDateAndTime() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.type("on");

		host.drag(host.keys(), host.key(KeyArea.LAYOUT_AREA), host.key('d'));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DatePickerDialog && dialog.isShowing());
		((DatePickerDialog) dialog).updateDate(2024, Calendar.MARCH, 5);
		((DatePickerDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		Calendar date = Calendar.getInstance();
		date.set(2024, Calendar.MARCH, 5);
		String typedDate = android.text.format.DateFormat.getDateFormat(host.ime).format(date.getTime());
		assertEquals("on " + typedDate, host.text());

		host.drag(host.keys(), host.key(KeyArea.LAYOUT_AREA), host.key('t'));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TimePickerDialog && dialog.isShowing());
		((TimePickerDialog) dialog).updateTime(9, 5);
		((TimePickerDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, 5);
		String typedTime = android.text.format.DateFormat.getTimeFormat(host.ime).format(time.getTime());
		assertEquals("on " + typedDate + " " + typedTime, host.text());
	}
}
