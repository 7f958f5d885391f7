/*
 * Declares callbacks for a sync's abort, status text, completion, cancellation and error.
 */
package com.zendezo.slideit.engine;

public interface SyncCallback
{
	public void onAbort();
	
	public void onStatus(String message);
	
	public void onDone();
	
	public void onCancel();
	
	public void onError();
}
