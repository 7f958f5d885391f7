/*
 * Handler on the given looper that passes each message to its ThemePackInstall. Exceptions are
 * logged and swallowed, so one bad message does not stop later ones.
 */
package com.zendezo.slideit.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ThemePackInstallHandler extends Handler {
	final ThemePackInstall owner;

	public ThemePackInstallHandler(ThemePackInstall o, Looper looper) {
		super(looper);
		owner = o;
	}

	/**
	 * Handle incoming messages
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			owner.handleMessage(msg);
		} catch (Exception ex) {
			Log.e("ThemePackInstall", "Failed IncomingMessage " + ex.getMessage());
		}
	}
}
