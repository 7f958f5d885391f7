/*
 * Gives a dialog button a click handler that does nothing, so pressing it only closes the dialog
 * as AlertDialog buttons do by default.
 */
package com.zendezo.slideit.view;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
   final ViewShortCutItem item;
   
   CancelDialogListener(ViewShortCutItem item)
   {
      this.item = item;
   }
   
   @Override
   public void onClick(DialogInterface arg0,int arg1)
   {
      // do nothing
   }
}
