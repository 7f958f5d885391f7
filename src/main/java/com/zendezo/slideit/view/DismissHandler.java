/*
 * On any message, dismisses the language pack's progress dialog if it is showing and then closes
 * its alert, silently ignoring any exception from either step.
 */
package com.zendezo.slideit.view;

import android.os.Handler;
import android.os.Message;

/**
 *  Dismisses the progress dialog and closes the alert.
 */
final class DismissHandler extends Handler 
{

    final ViewReplaceLangPack pack;

    public DismissHandler(ViewReplaceLangPack pack) 
    {
        this.pack = pack;
    }

    @Override
    public void handleMessage(Message msg) 
    {
       try
       {
          if (pack.progressDialog != null && pack.progressDialog.isShowing())
             pack.progressDialog.dismiss();
          pack.closeAlert();
       }
       catch(Exception e)
       {
       }
    }
}
