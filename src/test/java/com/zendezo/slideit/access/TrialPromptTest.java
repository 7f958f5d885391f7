/*
 * Follows the trial prompt of a hosted keyboard against a local vendor server. Showing the
 * keyboard starts the licence request, and the server's refusal clears LicenseManager2's licensed
 * flag. The next key typed then opens the buy popup, and the key after it opens nothing. With the
 * stored lta time set back past three days, showing the keyboard again repeats the request, the
 * refusal and the popup.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.ImeHost;
import com.zendezo.slideit.ServiceHost;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.vt.lite.R;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class TrialPromptTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private VendorServer server;

	@Before
	public void startServer() throws Exception {
		server = new VendorServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// the refusal reached the keyboard's shared licence state: let the next keyboard start afresh
		ImeHost.resetLicenceState();
	}

	@Test
	public void theKeyboardPromptsToBuyOnFirstUseAndAgainAfterThreeDays() throws Exception {
		// the licence check starts once the keyboard is shown with its engine ready
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		host.startInput(InputType.TYPE_CLASS_TEXT);
		ServiceHost.runStarted(ServiceClientRest.class);
		// waitFor polls the shared LicenseManager2 instance until licensed is false, the point at
		// which the refusal has been handled.
		ServiceHost.waitFor(() -> !LicenseManager2.peekInstance().licensed);
		assertTrue(server.requests().toString().contains("GetSlideITLicenseJson?type=1"));

		host.type("a");
		Intent popup = ServiceHost.startedActivity(ActivityPopupAlert.class);
		// The popup must be started with the buy layout as its view and a message that begins with
		// the trial-ended text.
		assertEquals(R.layout.viewalert_buy, popup.getIntExtra("com.zendezo.slideit.popupview", 0));
		assertTrue(popup.getStringExtra("com.zendezo.slideit.popupmsg").startsWith(app.getString(R.string.alert_trialdemoend_body)));

		host.type("b");
		// A second key typed right after the first starts no new popup.
		assertNull(ServiceHost.startedActivity(ActivityPopupAlert.class));

		// three days later the keyboard is shown again
		PreferenceStore store = new PreferenceStore();
		// 259200000 ms is 72 hours, three days; taking off another 60000 ms puts the stamp a
		// minute past that, so the check is not on the boundary.
		store.putLong(app, "zendezo.slideit_lta", System.currentTimeMillis() - 259200000L - 60000L);
		// Hiding the window first lets the next startInput count as a new showing, which starts a
		// second licence request.
		host.ime.onWindowHidden();
		host.startInput(InputType.TYPE_CLASS_TEXT);
		ServiceHost.runStarted(ServiceClientRest.class);
		ServiceHost.waitFor(() -> !LicenseManager2.peekInstance().licensed);
		host.type("c");
		assertEquals(R.layout.viewalert_buy, ServiceHost.startedActivity(ActivityPopupAlert.class).getIntExtra("com.zendezo.slideit.popupview", 0));
		host.stop();
	}
}
