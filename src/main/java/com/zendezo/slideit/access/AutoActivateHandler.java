/*
 * Any message sent to this handler, whatever its what value, starts activation on the attached
 * auto-activate view.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class AutoActivateHandler extends Handler
{
	final ViewAlertActivateAuto view;
	
	AutoActivateHandler(ViewAlertActivateAuto autoActivateView)
	{
		super();
		view = autoActivateView;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		view.startActivation();
	}
}
