/*
 * Callback that CallbackHandler invokes when it receives a task's completion message.
 */
package com.zendezo.slideit.engine;

public interface TaskListener {

	public void onFinished();
	
}
