/*
 * Receives the integer status codes that SyncMessageHandler takes from messages.
 */
package com.zendezo.slideit.engine;

public interface SyncStatusListener
{
	public void onStatusChanged(int what);
}
