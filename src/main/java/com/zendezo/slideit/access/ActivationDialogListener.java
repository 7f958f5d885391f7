/*
 * On any button click, registers a license through the product view with code 4 and its saved
 * transaction id and email, then dismisses the dialog.
 */
package com.zendezo.slideit.access;

import android.content.DialogInterface;

class ActivationDialogListener implements DialogInterface.OnClickListener
{
	final ViewActivationProduct product;
	
	ActivationDialogListener(ViewActivationProduct p)
	{
		product = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		product.registerLicense(4, 
                product.savedTransactionId, product.savedEmail);
		dialog.dismiss();
	}
}
