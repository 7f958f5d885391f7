/*
 * Handles the market license check result: closes the view's progress dialog, clears its
 * in-progress flag, then dispatches on msg.what, ignoring codes other than 0, 1 and 2.
 */
package com.zendezo.slideit.access;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.SlideITIME;

class MarketLicenseHandler extends Handler
{
	final ViewAlertMarket view;
	
	MarketLicenseHandler(ViewAlertMarket v)
	{
		super();
		view = v;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		try
		{
			if((view.dialog != null) && view.dialog.isShowing()) 
				view.dialog.dismiss();
		}
		catch(Exception ex)
		{
		}
		
		view.inProgress = false;
		switch(msg.what)
		{
			case 0:
				// Code 0 may carry an error code in its data bundle; zero or more goes to onError,
				// otherwise, as with no bundle, onResult(0) runs.
				Bundle b = msg.peekData();
				if(b != null)
				{
					int errCode = b.getInt("licensing.ApplicationErrorCode", -1);
					if(errCode >= 0)
					{
						view.onError(errCode);
						break;
					}
				}
				view.onResult(0);
				break;
			case 1:
				view.onResult(1);
				break;
			case 2:
				// A licensed result clears flags 8 and 16 before notifying the view.
				SlideITIME.clearFlag(8);
				SlideITIME.clearFlag(16);
				view.onLicensed();
				break;
		}
	}
}
