/*
 * Runs the update check activity against a local vendor server for three answers. A newer version
 * is offered, and its update then OK buttons open the store page. An older latest version gives
 * the "latest" text. A server that has stopped gives the error text with code 305 and hides the
 * update button. The server is started inside the test and stopped again after it.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.ServiceHost;
import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.vt.lite.R;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private VendorServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the update check as the app's menu does and waits for the answer it shows. */
	private UpdateActivity check() throws Exception {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
				new Intent("zendezo.slideit.action.checkupdate")).setup().get();
		// Moves the main looper's clock forward by 600 ms, so delayed work posted at start has run
		// before runStarted is handed ServiceUpdate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ServiceHost.runStarted(ServiceUpdate.class);
		// The progress bar turning GONE is taken as the sign that the answer has been shown.
		ServiceHost.waitFor(() -> activity.findViewById(R.id.progress_checkupdate).getVisibility() == View.GONE);
		return activity;
	}

	private static String message(UpdateActivity activity) {
		return ((TextView) activity.findViewById(R.id.text_checkupdate_msg)).getText().toString();
	}

	@Test
	public void theCheckShowsAnUpdateNoUpdateOrTheServerError() throws Exception {
		server = new VendorServer();
		server.start();
		// With 1.2 as the latest version an update is offered; later, 1.0 makes the check report
		// the app as current.
		server.setLatestVersion("1.2");
		UpdateActivity offered = check();
		assertTrue(message(offered).contains("Version 1.2 is available."));
		offered.findViewById(R.id.btn_checkupdate_update).performClick();
		offered.findViewById(R.id.btn_update_ok).performClick();
		// Here the store link names this build's vt.lite package.
		assertEquals("market://details?id=com.zendezo.slideit.vt.lite", shadowOf(offered).getNextStartedActivity().getDataString());

		server.setLatestVersion("1.0");
		assertEquals(app.getString(R.string.txt_update_latest), message(check()));

		// the server is gone
		String address = server.address();
		server.stop();
		// The stopped server's address is put in the VendorServer.SETTING system property, so the
		// next check is sent to an address where nothing answers.
		System.setProperty(VendorServer.SETTING, address);
		UpdateActivity failed = check();
		assertEquals(app.getString(R.string.txt_update_err) + "\nError code 305", message(failed));
		// Besides the error text, the update button is hidden, so nothing can be opened from a
		// failed check.
		assertEquals(View.GONE, failed.findViewById(R.id.btn_checkupdate_update).getVisibility());
	}
}
