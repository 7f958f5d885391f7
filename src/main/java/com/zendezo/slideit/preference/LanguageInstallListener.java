/*
 * Confirms a language pack choice by starting the LanguagePackInstall service for packageKey under
 * a wake lock. The action is "actioninstall", with alert off and the replace and restore flags on.
 */
package com.zendezo.slideit.preference;

import android.content.DialogInterface;
import android.content.Intent;

import com.zendezo.slideit.ComponentReceiver;
import com.zendezo.slideit.LanguagePackInstall;

class LanguageInstallListener implements DialogInterface.OnClickListener {
	final PrefLanguage owner;
	final String packageKey;
	
	LanguageInstallListener(PrefLanguage owner, String packageKey) {
		this.owner = owner;
		this.packageKey = packageKey;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Intent serviceIntent = new Intent(owner.getApplicationContext(), LanguagePackInstall.class);
		serviceIntent.putExtra("packagekey", packageKey);
		serviceIntent.putExtra("language.install.alert", false);
		serviceIntent.putExtra("language.install.replace", true);
		serviceIntent.putExtra("language.install.restore", true);
		serviceIntent.setAction("actioninstall");
		// The owner activity is the Context for the wake-locked start; the Intent itself was built
		// from the application context.
		ComponentReceiver.startServiceWithWakeLock(owner, serviceIntent);
		dialog.dismiss();
	}
	
}
