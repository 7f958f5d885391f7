/*
 * Stands up a fake add-on theme pack entirely inside Robolectric. It registers an installed
 * package with a service matching the pack action and data type, and binds that service to a
 * main-looper Handler through a Messenger. The handler answers request 1 with theme details and a
 * signature from a freshly generated RSA key. The install service is then started for the pack
 * that findThemePacks returns. The test expects a popup alert carrying the signature error,
 * exactly one request, and no theme folder.
 */
package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import com.zendezo.slideit.ServiceHost;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ThemePackInstallTest {

	/**
	 * Used as the package name, the prefix of the service class, and the theme directory.
	 */
	private static final String PACK = "com.example.theme.blue";

	@Test
	public void packSignedWithAnotherKeyIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the pack app, as the package manager knows it
		ComponentName packService = new ComponentName(PACK, PACK + ".ThemePackService");
		PackageInfo info = new PackageInfo();
		info.packageName = PACK;
		info.versionCode = 6;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACK;
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.installPackage(info);
		packageManager.addServiceIfNotPresent(packService);
		// The action and data type are registered so findThemePacks can find the pack, since
		// packs.get(0) below needs one.
		IntentFilter filter = new IntentFilter("zendezo.slideit.theme.action.ADDON_THEME_PACK");
		filter.addDataType("zendezo.slideit.addon/themepack");
		packageManager.addIntentFilterForService(packService, filter);

		// its service answers step 1 with its theme and a signature made with its own key
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The key pair is made on the spot, so the signature comes from a key that exists only in
		// this test.
		generator.initialize(1024);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(generator.generateKeyPair().getPrivate());
		// The signature covers the pack name's ASCII bytes.
		signer.update(PACK.getBytes("US-ASCII"));
		// The signature is sent Base64 without line breaks, as a single string value.
		final String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		final List<Integer> requests = new ArrayList<Integer>();
		// Runs on the main looper and records every message's what code, but replies only to 1.
		Handler packSide = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				requests.add(msg.what);
				if (msg.what == 1) {
					Bundle answer = new Bundle();
					answer.putString("signature", signature);
					answer.putString("theme_name", "Blue");
					answer.putString("theme_directory", PACK);
					answer.putInt("version_theme", 4);
					// The reply reuses what code 1 and carries the answer in its data bundle.
					Message reply = Message.obtain(null, 1);
					reply.setData(answer);
					try {
						// replyTo is the Messenger supplied by the install service, so the reply
						// goes back to it.
						msg.replyTo.send(reply);
					} catch (RemoteException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		// Binding to the pack's component returns this Messenger's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(packService, new Messenger(packSide).getBinder());

		List packs = ThemePackInstall.findThemePacks(app, PACK, true);
		Intent install = new Intent(app, ThemePackInstall.class);
		install.setAction("com.zendezo.slideit.install.themepack");
		install.putExtra("data", (Bundle) packs.get(0));
		// Starts the install service with flags 0 and start id 1.
		Robolectric.buildService(ThemePackInstall.class, install).create().startCommand(0, 1);

		// A one-element array lets the lambda keep the intent it pulled, since a captured local
		// cannot be assigned.
		Intent[] started = new Intent[1];
		// The check pulls the next started activity each time it runs and succeeds once there is
		// one.
		ServiceHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent alert = started[0];
		// The started activity must be a popup using the alert layout with the signature error
		// text.
		assertEquals(app.getString(R.string.txt_installtheme_errsig), alert.getStringExtra("com.zendezo.slideit.popupmsg"));
		assertEquals(R.layout.viewalert_popup, alert.getIntExtra("com.zendezo.slideit.popupview", 0));
		// Only step 1 was ever asked for, so no later request followed the refusal.
		assertEquals(1, requests.size());
		assertFalse(new File(app.getDir("theme", 0), PACK).exists());
	}
}
