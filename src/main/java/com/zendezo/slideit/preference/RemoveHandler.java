/*
 * On a what == 2 message, has PrefRemoveDictionary carry out the removal on the handler's thread;
 * other messages are ignored.
 */
package com.zendezo.slideit.preference;

import android.os.Handler;
import android.os.Message;

final class RemoveHandler extends Handler {
	final PrefRemoveDictionary owner;
	
	public RemoveHandler(PrefRemoveDictionary owner) {
		this.owner = owner;
	}
	
	@Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
    		case 2:
    			owner.removeLanguageInternal();
    			break;
    	}
    }
}
