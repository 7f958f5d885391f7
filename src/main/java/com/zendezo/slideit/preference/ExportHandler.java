/*
 * Runs on the handler's thread for each finished dictionary export, carried by a what == 2
 * message. It closes the progress dialog and appends a success or error line for the language at
 * index arg1. Then it starts the next export, so the exports run one after another.
 */
package com.zendezo.slideit.preference;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.vt.lite.R;

final class ExportHandler extends Handler {
	final PrefExportDictionary owner;
	
	public ExportHandler(PrefExportDictionary owner) {
		this.owner = owner;
	}
	
	@Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
    		case 2:
    			try {
        			if (owner.progressDialog != null) {
        				owner.progressDialog.dismiss();
        				// The field is cleared so a later message does not dismiss the same dialog
        				// again.
        				owner.progressDialog = null;
        			}
    			} catch (Exception ex) {
    				// Do nothing here
    			}
    			
    			try {
    				int index = msg.arg1;
    				// An index outside LanguageTables.displayNames skips the message, but the
    				// export chain still moves on.
    				if (index >= 0 && index < LanguageTables.displayNames.length) {
    					Resources res = owner.getResources();
    					String langString = LanguageTables.displayNames[index];
    					String output;
    					// A positive arg2 means success; folderCount counts only successes.
    					if (msg.arg2 > 0) {
    						owner.folderCount++;
    						output = res.getString(R.string.backupdictionary_success);
    					} else {
    						output = res.getString(R.string.backupdictionary_err);
    					}

    					// The language display name fills the format placeholder in the resource
    					// string.
    					output = String.format(output, langString);
    					owner.appendMessage(output + "\n");
    				}
    			} catch (Exception ex) {
    				// Do nothing here
    			}
    			
    			// Runs even when reporting failed, so one bad result does not stop the remaining
    			// exports.
    			owner.exportNextDictionary();
    			break;
    	}
    }
}
