/*
 * Every message sent to this handler refreshes the attached check-update view, whatever its what
 * value.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class UpdateCheckHandler extends Handler
{
	final ViewCheckUpdate view;
	
	public UpdateCheckHandler(ViewCheckUpdate checkUpdateView)
	{
		super();
		view = checkUpdateView;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		view.refresh();
	}
}
