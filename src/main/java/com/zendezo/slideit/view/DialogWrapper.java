/*
 * Holds one Android Dialog that subclasses create. Its methods show, query, dismiss or forget that
 * dialog, swallow any exception and do nothing while no dialog exists.
 */
package com.zendezo.slideit.view;

import android.app.Dialog;

public abstract class DialogWrapper 
{
    protected Dialog dialog;
    
    public void show()
    {
        try
        {
            if (dialog != null)
                dialog.show();
        }
        catch (Exception e){}
    }
    
    public boolean isShowing()
    {
       boolean toReturn = false;
       try
       {
          if (dialog != null)
             toReturn = dialog.isShowing();
       }
       catch (Exception e){}
       return toReturn;
    }
    
    /**
     * Drops the reference without dismissing, unlike dismissDialog.
     */
    public void clearDialog()
    {
       try
       {
          dialog = null;
       }
       catch (Exception e){}
    }
    
    public void dismissDialog()
    {
       try
       {
          if (dialog != null)
             dialog.dismiss();
          // Nulled after dismissal, so a second call does nothing.
          dialog=null;
       }
       catch (Exception e){}
    }
}
