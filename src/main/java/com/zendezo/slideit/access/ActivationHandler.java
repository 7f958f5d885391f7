/*
 * Hands an activation result to the product view: msg.what is stored as lastResultCode, then 3
 * confirms a license change, 2 and 4 show license info, and any other code goes to
 * handleLicenseFail.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

class ActivationHandler extends Handler
{
	final ViewActivationProduct product;
	
	ActivationHandler(ViewActivationProduct p)
	{
		super();
		product = p;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		// Any exception from dismissing is ignored so the result is still recorded and dispatched.
		try
		{
			if((product.progressDialog != null) && product.progressDialog.isShowing())
				product.progressDialog.dismiss();
		}
		catch(Exception ex)
		{
		}
		
		int code = msg.what;
		product.lastResultCode = code;
		switch(code)
		{
			case 3:
				product.confirmLicenseChange();
				break;
			case 2:
			case 4:
				product.showLicenseInfo();
				break;
			default:
				product.handleLicenseFail(code);
				break;
		}
	}
}
