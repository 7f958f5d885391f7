/*
 * Save-button handler for the shortcut edit dialog: it reads the new full word from the dialog's
 * edit field and asks the activity to update the named shortcut.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zendezo.slideit.vt.lite.R;

class SaveShortcutListener implements View.OnClickListener
{
   final ViewShortCutItem item;
   final View dialogView;
   final String shortcutName;
   final AlertDialog dialog;
   
   SaveShortcutListener(ViewShortCutItem item, View dialogView, String shortcutName, AlertDialog dialog)
   {
      this.item = item;
      this.dialogView = dialogView;
      this.shortcutName = shortcutName;
      this.dialog = dialog;
   }
   public synchronized void onClick(View v)
   {
      EditText text = (EditText) dialogView.findViewById(R.id.edit_fullword);
      // If the layout lacks the edit field, the click does nothing.
      if (text != null)
      {
         String fullword = text.getText().toString();
         // The dialog closes only when the update reports success, so a rejected value leaves it
         // open for correction.
         if (item.activity.updateShortcut(shortcutName, fullword)) 
            dialog.dismiss();
      }
   }
}
