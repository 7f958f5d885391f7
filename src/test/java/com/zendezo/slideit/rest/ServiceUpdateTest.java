/*
 * Runs the update service against a stub vendor server that is started fresh before each test and
 * stopped after it. Alarms scheduled by UpdateManager are fired by matching their intent action,
 * and ServiceHost then runs the service they start. Results are awaited with ServiceHost.waitFor.
 * The tests check the activation ping and its two-day retry, the update notification that points
 * to the market, and a news notification whose touch goes back through the service to open its
 * link.
 */
package com.zendezo.slideit.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.zendezo.slideit.ServiceHost;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.vt.lite.R;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceUpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow lets tests read and fire the alarms UpdateManager schedules.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private VendorServer server;

	@Before
	public void startServer() throws Exception {
		server = new VendorServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Fires the alarm for that action as the host would, and runs the service it starts. */
	private void fire(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms are told apart by the action of the intent inside their PendingIntent.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
				// Idling runs what the fired alarm triggers before the started service is run.
				shadowOf(Looper.getMainLooper()).idle();
				ServiceHost.runStarted(ServiceUpdate.class);
				return;
			}
		}
		// Fails if no scheduled alarm carries that action.
		throw new AssertionError("no alarm " + action);
	}

	@Test
	public void theRefusedActivationPingIsRescheduledInTwoDays() throws Exception {
		UpdateManager.scheduleActivation(app, 30000L, 1);
		fire("com.zendezo.slideit.activateversion");
		long now = System.currentTimeMillis();
		// Waits until the ping has reached the server and a new alarm lies more than a day ahead,
		// which marks the retry.
		ServiceHost.waitFor(() -> server.requests().toString().contains("ActivateVersionJson")
				&& alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().triggerAtTime > now + 86400000L);

		String ping = server.requests().get(server.requests().size() - 1);
		// The last request must be the ping, with its mid, os, ver, client and verkind parameters
		// in this order.
		assertTrue(ping, ping.matches(".*ActivateVersionJson\\?mid=\\w+&os=ANDROID&ver=1\\.0&client=1&verkind=demomarket"));
		long retry = alarms.peekNextScheduledAlarm().triggerAtTime - now;
		// The retry comes in two days, 172800000 ms, within a one-minute tolerance for test run
		// time.
		assertTrue(Math.abs(retry - 2 * 86400000L) < 60000L);
		// No version right is saved after the refused ping.
		assertEquals("", new UpdateManager(app).getVersionRight());
	}

	@Test
	public void anUpdateTheServerOffersPostsANotificationToTheMarket() throws Exception {
		server.setLatestVersion("1.1");
		// Custom skins are reported as not released, so isThemeCustom is expected to end false.
		server.setCustomSkinsReleased(false);
		UpdateManager.scheduleUpdateChecks(app);
		fire("com.zendezo.slideit.autoupdate");
		// The notification is keyed by the title string's resource id.
		ServiceHost.waitFor(() -> shadowOf(notifications).getNotification(R.string.txt_update_title) != null);

		Notification update = shadowOf(notifications).getNotification(R.string.txt_update_title);
		// The notification text ends with the offered version.
		assertTrue(shadowOf(update).getContentText().toString().endsWith("1.1"));
		Intent market = shadowOf(update.contentIntent).getSavedIntent();
		assertEquals("market://details?id=com.zendezo.slideit.vt.lite", market.getDataString());
		assertEquals("1.1", new UpdateManager(app).getSavedUpdateResponse().getVersionNumber());
		// The custom-skin flag is awaited rather than checked once.
		ServiceHost.waitFor(() -> !new UpdateManager(app).isThemeCustom());
	}

	@Test
	public void newsFromTheFeedShowsOnceAndOpensItsLink() throws Exception {
		// The link carries two query parameters, checked later to survive the round trip intact.
		server.addNews("New themes", "Ten new themes are out", "http://news.example/themes?a=1&b=2");
		UpdateManager.scheduleUpdateChecks(app);
		fire("com.zendezo.slideit.checknotification");
		// News notifications use the fixed id 5025.
		ServiceHost.waitFor(() -> shadowOf(notifications).getNotification(5025) != null);

		Notification news = shadowOf(notifications).getNotification(5025);
		assertEquals("New themes", shadowOf(news).getContentTitle().toString());
		// The stored notification id is 1 after the first news item.
		assertEquals(1, new UpdateManager(app).getNotificationId());

		// touching it opens the link
		Intent touched = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals("zendezo.slideit.viewnotification", touched.getAction());
		// Delivers the touch intent to a fresh service, which must start a view activity for the
		// link.
		Robolectric.buildService(ServiceUpdate.class, touched).create().startCommand(0, 1);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertNotNull(view);
		assertEquals("http://news.example/themes?a=1&b=2", view.getDataString());
	}
}
