/*
 * Drives an ActivityThemeList from its message queue: code 1000 ends an update check and code 100
 * rebinds the installed packs.
 */
package com.zendezo.slideit.theme;

import android.os.Handler;
import android.os.Message;

final class ThemeListHandler extends Handler {
	final ActivityThemeList themeList;

	public ThemeListHandler(ActivityThemeList themeList) {
		this.themeList = themeList;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 1000:
			try {
				// Cancels other pending 1000 messages on updateHandler and closes the progress
				// dialog; a failure here does not stop the refresh below.
				this.themeList.updateHandler.removeMessages(1000);

				if (this.themeList.progressDialog != null) {
					this.themeList.progressDialog.dismiss();
				}
			} catch (Exception e) {

			}

			if (this.themeList.checkingUpdates) {
				this.themeList.checkingUpdates = false;
				this.themeList.refreshThemeList();
			}
			break;
		case 100:
			this.themeList.bindInstalledPacks();
		}
	}
}
