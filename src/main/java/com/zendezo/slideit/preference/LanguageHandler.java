/*
 * Refreshes the language statuses of its PrefLanguage for every message, whatever its what value.
 */
package com.zendezo.slideit.preference;

import android.os.Handler;
import android.os.Message;

final class LanguageHandler extends Handler {
	final PrefLanguage owner;
	
	public LanguageHandler(PrefLanguage owner) {
		this.owner = owner;
	}
	
	@Override
    public void handleMessage(Message msg) {
		owner.refreshStatuses();
    }
}
