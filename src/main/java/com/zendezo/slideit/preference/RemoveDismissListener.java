/*
 * Closes the owning PrefRemoveDictionary activity whenever the dialog is dismissed, by any button
 * or by cancel.
 */
package com.zendezo.slideit.preference;

import android.content.DialogInterface;

class RemoveDismissListener implements DialogInterface.OnDismissListener {
	final PrefRemoveDictionary owner;
	
	RemoveDismissListener(PrefRemoveDictionary owner) {
		this.owner = owner;
	}
	
	public void onDismiss(DialogInterface dialog) {
		owner.finish();
	}
}
