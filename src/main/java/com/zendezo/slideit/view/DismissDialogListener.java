/*
 * View click handler that dismisses the given AlertDialog; it serves a button placed inside the
 * dialog's own custom layout.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener
{
   final ViewShortCutItem item;
   final AlertDialog dialog;
   
   DismissDialogListener(ViewShortCutItem item, AlertDialog dialog)
   {
      this.item = item;
      this.dialog = dialog;
   }
   
   @Override
   public void onClick(View v)
   {
      dialog.dismiss();
   }
}
