/*
 * Turns update-check outcomes, keyed by msg.what, into text on the activity's check view, which is
 * only touched when it is a ViewCheckUpdate; unlisted codes are ignored.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.vt.lite.R;

final class UpdateActivityHandler extends Handler
{
	final UpdateActivity activity;
	
	public UpdateActivityHandler(UpdateActivity updateActivity)
	{
		super();
		activity = updateActivity;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{
			// 0 shows the txt_update_latest string through showError.
			case 0:
				if(activity.checkView != null && activity.checkView instanceof ViewCheckUpdate)
					((ViewCheckUpdate)activity.checkView).showError(activity.getString(R.string.txt_update_latest));
				break;
			case 1:
				if(activity.checkView != null && activity.checkView instanceof ViewCheckUpdate)
				{
					// 1 shows the update message saved by the last check; if it cannot be read,
					// showMessage receives null.
					String msgPart = null;
					try
					{
						UpdateManager updateManager = new UpdateManager(activity);
						UpdateInfo updateInfo = updateManager.getSavedUpdateResponse();
						if(updateInfo != null)
							msgPart = updateInfo.getUpdateMessage();
					}
					catch(Exception ex)
					{
					}
					((ViewCheckUpdate)activity.checkView).showMessage(msgPart);
				}
				break;
			case 5:
				// 5 starts a new check.
				activity.startCheck();
				break;
			case 301:
			case 302:
			case 304:
			case 305:
				if(activity.checkView != null && activity.checkView instanceof ViewCheckUpdate)
				{
					// The code itself is appended, so 302 shows the generic error text followed by
					// a line reading "Error code 302".
					String msgPart = activity.getString(R.string.txt_update_err) + "\nError code " + Integer.toString(msg.what);
					((ViewCheckUpdate)activity.checkView).showError(msgPart);
				}
				break;
			case 303:
				if(activity.checkView != null && activity.checkView instanceof ViewCheckUpdate)
				{
					// 303 gets its own string instead of a numbered error.
					String msgPart = activity.getString(R.string.txt_update_errinternet);
					((ViewCheckUpdate)activity.checkView).showError(msgPart);
				}
				break;
		}
	}
}
