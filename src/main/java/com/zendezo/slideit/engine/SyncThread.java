/*
 * Runs DictionaryManager.syncDictionary on a background thread. Whether the sync succeeds or
 * throws, it then sends the handler a message with what 2 and the counts array. setRunning sets
 * the manager's volatile running flag so the sync loops stop early.
 */
package com.zendezo.slideit.engine;

import android.os.Handler;
import android.os.Message;

public final class SyncThread extends Thread
{
	private DictionaryManager dictionary = null;
	private Handler handler = null;
	
	public SyncThread(DictionaryManager dictionary, Handler handler)
	{
		this.dictionary = dictionary;
		this.handler = handler;
	}
	
	public void setRunning(boolean running)
	{
		if(this.dictionary != null)
			this.dictionary.running = running; 
	}
	
	@Override
	public void run()
	{
		try
		{
			if(this.dictionary != null)
				this.dictionary.syncDictionary();
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			try
			{
				if(this.handler != null)
				{
					Message msg = Message.obtain();
					// Code 2 is sent after a finished, stopped or failed sync. msg.obj carries the
					// three per-source counts, where -1 marks a source that was turned off.
					msg.what = 2;
					if(this.dictionary != null)
					{
						int[] data = this.dictionary.getCounts();
						if(data != null)
							msg.obj = data;
					}
					this.handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	
}
