/*
 * Any message sent to this handler, whatever its what value, finishes the activity through the
 * attached update view.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class UpdateViewHandler extends Handler
{
	final ViewUpdate view;
	
	public UpdateViewHandler(ViewUpdate updateView)
	{
		super();
		view = updateView;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		view.finishActivity();
	}
}
