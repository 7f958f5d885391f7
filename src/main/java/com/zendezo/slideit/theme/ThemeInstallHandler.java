/*
 * Handles messages for a ThemePackInstall. Code 1000 clears checkRunning, sends the same code to
 * every registered client messenger and then stops the service. Code 2 clears the installing flag
 * and calls startInstall again.
 */
package com.zendezo.slideit.theme;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.zendezo.slideit.ComponentReceiver;

class ThemeInstallHandler extends Handler {
	final ThemePackInstall installer;

	ThemeInstallHandler(ThemePackInstall installer) {
		super();
		this.installer = installer;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 1000:
			this.installer.checkRunning = false;
			try {
				if ((this.installer.clientMessengers != null)
						&& (this.installer.clientMessengers.size() > 0)) {
					int len = this.installer.clientMessengers.size();
					for (int i = 0; i < len; i++) {
						// A failed send to one client is swallowed, so the remaining clients are
						// still notified.
						try {
							final Messenger messenger = (Messenger) this.installer.clientMessengers
									.get(i);
							final Message myMessage = Message.obtain();
							myMessage.what = 1000;
							messenger.send(myMessage);
						} catch (final Exception ex) {
						}
					}
				}

				// Runs even when no clients are registered, and a failure here is only logged.
				ComponentReceiver.stopServiceAndRelease(this.installer);
			} catch (final Exception e) {
				Log.e("ThemePackInstall", "Failed MESSAGE_STOP_SERVICE_INSTALL "
						+ e.getMessage());
			}
			break;
		case 2:
			this.installer.installing = false;
			this.installer.startInstall();
			break;
		}
	}
}
