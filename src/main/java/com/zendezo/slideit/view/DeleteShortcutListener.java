/*
 * Dialog button handler that removes the named shortcut through the ShortCutActivity held by the
 * given ViewShortCutItem.
 */
package com.zendezo.slideit.view;

import android.content.DialogInterface;

class DeleteShortcutListener implements DialogInterface.OnClickListener
{
   final String shortcutName;
   final ViewShortCutItem item;
   
   DeleteShortcutListener(ViewShortCutItem item, String shortcutName)
   {
      this.item = item;
      this.shortcutName = shortcutName;
   }
   @Override
   public void onClick(DialogInterface arg0,int arg1)
   {
      item.activity.removeShortcut(shortcutName);
   }
}
