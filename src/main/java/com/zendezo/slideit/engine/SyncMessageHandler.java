/*
 * Forwards each Message's what code to a SyncStatusListener. SyncThread sends code 2 when syncing
 * ends, and exceptions from the listener are swallowed.
 */
package com.zendezo.slideit.engine;

import android.os.Handler;
import android.os.Message;

public class SyncMessageHandler extends Handler
{
	private SyncStatusListener listener = null;
	
	public SyncMessageHandler(SyncStatusListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			if(this.listener != null)
				this.listener.onStatusChanged(msg.what);
		}
		catch (Exception e)
		{
			
		}
	}
}
