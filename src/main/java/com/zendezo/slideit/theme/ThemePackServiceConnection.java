/*
 * Connects an install to its service: on connection, the binder is wrapped in a Messenger stored
 * on the owner, then pending actions are processed.
 */
package com.zendezo.slideit.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ThemePackServiceConnection implements ServiceConnection {

	final ThemePackInstall owner;

	ThemePackServiceConnection(ThemePackInstall p) {
		owner = p;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		try {
			// If the Messenger cannot be built, the install restarts and no actions are processed.
			owner.clientMessenger = new Messenger(service);
		} catch (Exception ex) {
			owner.restartInstall();
			return;
		}

		owner.processActions();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}
};
