/*
 * On a what == 2 message, closes the owner's import progress dialog and lets the owner show the
 * result.
 */
package com.zendezo.slideit.preference;

import android.os.Handler;
import android.os.Message;

final class ImportHandler extends Handler {
	final PrefImportDictionary owner;
	
	public ImportHandler(PrefImportDictionary owner) {
		this.owner = owner;
	}
	
	@Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
    		case 2:
    			try {
    				if (owner.progressDialog != null) {
    					owner.progressDialog.dismiss();
    				}
    			} catch (Exception ex) {
    			}
    			// The whole Message is passed on, so the owner reads the result from its own
    			// fields.
    			owner.showImportResult(msg);
    			break;
    	}
    }
}
