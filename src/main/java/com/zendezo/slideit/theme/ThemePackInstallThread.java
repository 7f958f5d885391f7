/*
 * Worker thread that scans installed themes and then starts the install, in that order.
 */
package com.zendezo.slideit.theme;

class ThemePackInstallThread extends Thread {

	final ThemePackInstall owner;

	ThemePackInstallThread(ThemePackInstall p) {
		super();
		owner = p;
	}

	@Override
	public void run() {
		owner.scanInstalledThemes();
		owner.startInstall();
	}
}
