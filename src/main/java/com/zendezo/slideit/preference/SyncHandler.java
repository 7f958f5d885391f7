package com.zendezo.slideit.preference;

import android.os.Handler;
import android.os.Message;

/**
 * Steps of PrefSyncDictionary: a retry (1) and the end of an engine task (1200) run the next
 * sync step, the timeout (3) stops the sync, and the sync thread's result (2) stops it and shows
 * the counts.
 */
final class SyncHandler extends Handler {
	final PrefSyncDictionary owner;

	public SyncHandler(PrefSyncDictionary owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
			case 1200:
				owner.runSyncStep();
				break;
			case 3:
				owner.stopSync();
				break;
			case 2:
				owner.stopSync();
				owner.handleSyncResult(msg);
				break;
		}
	}
}
