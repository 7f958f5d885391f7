/*
 * Checks licence handling against a local vendor server, in two tests. A register tap on the buy
 * page sends a type 1 licence request, and the server refuses it. The refusal shows the
 * trial-ended alert and leaves no licence file, and the alert leads back to the buy-or-try bar and
 * the store link. The licence file reader gives a different error code for each kind of damaged
 * file.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendezo.slideit.ImeHost;
import com.zendezo.slideit.ServiceHost;
import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.view.PrivacyPolicyDialog;
import com.zendezo.slideit.vt.lite.R;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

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
	public void registerOnTheBuyPageIsRefusedByTheServerAndBuyOpensTheMarket() throws Exception {
		// third launch of a set-up keyboard: the buy page
		PrivacyPolicyDialog.setPolicyAccepted(app, true);
		PreferenceStore store = new PreferenceStore();
		store.putInt(app, "zendezo.slideit_customize_step", 4);
		store.putLong(app, "zendezo.slideit_updatetheme", 1L);
		store.putBoolean(app, "zendezo.slideit_ime_status", true);
		store.putInt(app, "zendezo.slideit_lappc", 2);
		SlideITApp activity = Robolectric.buildActivity(SlideITApp.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		activity.findViewById(R.id.btn_buy_register).performClick();
		// Moves the main looper's clock forward by 600 ms, so work the click posted with a delay
		// up to that has run. Only then is runStarted handed the ServiceClientRest class.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		ServiceHost.runStarted(ServiceClientRest.class);
		// the progress dialog gives way to the answer
		ServiceHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// Only the start of the message is compared, so any text the alert adds after the
		// trial-ended body does not matter.
		assertTrue(shadowOf(refusal).getMessage().toString().startsWith(app.getString(R.string.alert_trialdemoend_body)));
		// The last request the server logged must be the type 1 licence query with a mid
		// parameter; the mid value depends on the device and is not checked.
		assertTrue(server.requests().get(server.requests().size() - 1).contains("GetSlideITLicenseJson?type=1&mid="));
		// The refusal must not leave a licence file behind.
		assertFalse(License.exists2(app));

		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button closes the alert and brings the buy-or-try bar back into view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contbottom_buy_try).getVisibility());

		activity.findViewById(R.id.btnapp_buymarket).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store link names the package com.zendezo.slideit exactly.
		assertEquals("market://details?id=com.zendezo.slideit", market.getDataString());
	}

	/**
	 * Writes license.dat as a Java properties file. The JSON licence carries the given machine
	 * code and goes under "data", base-64 encoded without line breaks. The signature goes under
	 * "sign", and when sign is null that key is left out altogether. The stream does not append,
	 * so each call replaces the previous file.
	 */
	private void writeLicense(String machineCode, String sign) throws Exception {
		String json = "{\"Type\":\"TYPE_FULL\",\"TransactionId\":\"T1\",\"Email\":\"a@b.example\",\"MachineCode\":\""
				+ machineCode + "\",\"ExpirationDate\":\"Tue, 01 Jan 2030 00:00:00 GMT\"}";
		Properties p = new Properties();
		p.setProperty("data", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		if (sign != null) {
			p.setProperty("sign", sign);
		}
		File file = new File(app.getDir("license", Context.MODE_PRIVATE), "license.dat");
		try (FileOutputStream out = new FileOutputStream(file)) {
			p.store(out, "");
		}
	}

	@Test
	public void aLicenseFileThatIsMissingUnsignedMalformedForeignOrForgedGivesItsErrorState() throws Exception {
		// With no file yet, exists2 is false and the licence type is 0, the baseline for the later
		// type check.
		assertFalse(License.exists2(app));
		assertEquals(0, License.getLicenseType(app));

		String device = SlideItUtil.getUniqueDeviceId(app);
		// This string is valid base-64, unlike "not base-64!", so decoding succeeds and the
		// signature itself has to be refused.
		String forged = Base64.encodeToString(new byte[128], Base64.NO_WRAP);

		// Each case writes a new file and reloads it with License.load, and the expected code
		// differs for each case. The cases are: no sign key, a sign that is not base-64, another
		// device's machine code, and this device with a signature that does not verify.
		writeLicense(device, null);
		assertEquals(356, License.load(app).verifyForDevice(app));

		writeLicense(device, "not base-64!");
		assertEquals(355, License.load(app).verifyForDevice(app));

		writeLicense("another-device-0001", forged);
		assertEquals(357, License.load(app).verifyForDevice(app));

		writeLicense(device, forged);
		assertEquals(359, License.load(app).verifyForDevice(app));
		// After the forged file, getLicenseType gives 16 instead of the 0 it gave with no file,
		// yet LicenseManager4 still refuses the licence.
		assertEquals(16, License.getLicenseType(app));
		assertFalse(new LicenseManager4(app, null).isLicenseValid(true));
	}
}
