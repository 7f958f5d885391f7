/*
 * Sends real broadcasts to the app under Robolectric and checks two outcomes. An install-referrer
 * intent must be stored once in a system setting, and later referrers only add an update flag to
 * it. A boot-completed intent must schedule exactly two repeating alarms.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// caller reads settings or alarms.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String clientMarket() {
		return Settings.System.getString(app.getContentResolver(), "com.zendezo.slideit.clientmarket");
	}

	@Test
	public void theInstallReferrerIsCleanedAndStoredOnceThenMarkedAsUpdate() {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dmarket%26utm_medium%3D(banner)%3B%3Cx%3E"));
		String stored = clientMarket();
		// Worked trace: the extra percent-decodes to utm_source=market&utm_medium=(banner);<x>.
		// The expected value has the parentheses and angle brackets dropped, the semicolon turned
		// into an ampersand, and a ZendezoSlideITDate parameter appended.
		assertTrue(stored, stored.matches("utm_source=market&utm_medium=banner&x&ZendezoSlideITDate=.+"));

		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=other"));
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=third"));
		assertEquals(stored + "&ZendezoSlideITUpdate=true", clientMarket());
	}

	@Test
	public void bootReschedulesTheUpdateAndNewsChecks() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		long now = System.currentTimeMillis();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			String action = shadowOf(alarm.operation).getSavedIntent().getAction();
			// The autoupdate alarm must repeat every 172800000 ms (two days) and the other every
			// 86400000 ms (one day), and each must fire within 5 s of 20 s from now.
			assertEquals(action.equals("com.zendezo.slideit.autoupdate") ? 172800000L : 86400000L, alarm.interval);
			assertTrue(Math.abs(alarm.triggerAtTime - now - 20000L) < 5000L);
		}
	}
}
