/*
 * Shows a date picker set to today and, when the user sets a date, types that date into the editor
 * through the EditorManager callback. The constructor builds the dialog, and show() from
 * DialogWrapper displays it. onDateSet formats the date with the device's locale date format, or
 * falls back to datePattern. It adds a leading space when the cursor is not at a word boundary,
 * commits the text and then dismisses the dialog. clearDialog drops the callback, so a date set
 * afterwards commits nothing.
 */
package com.zendezo.slideit.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.zendezo.slideit.core.EditorManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerWrapper extends DialogWrapper implements DatePickerDialog.OnDateSetListener
{
    private final String datePattern = "dd/MM/yyyy";
    private DateFormat dateFormat;
    private EditorManager callback = null;
    /**
     * Guards against committing twice; it is reset only when a dialog is created, so one wrapper
     * commits at most one date.
     */
    private boolean pickerDone = false;
    
    public DatePickerWrapper(Context context, EditorManager callback, IBinder token)
    {
        this.callback = callback;
        createDialog(context, token);
    }
    
    private void createDialog(Context context, IBinder token)
    {
        try
        {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            pickerDone = false;
            
            dialog = new DatePickerDialog( context, this, year, month, day);
            dialog.setCanceledOnTouchOutside(false);
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
        
            // With a window token the dialog is attached to that window as an application-attached
            // dialog; without one the default window type stays.
            if (token != null)
            {
               lp.token = token;
               lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; 
               window.setAttributes(lp);
            }
            // FLAG_ALT_FOCUSABLE_IM inverts the window's default behaviour towards the input
            // method.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // If anything above throws, dateFormat stays null and onDateSet formats with
            // datePattern instead.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
        catch (Exception e){}
    }
    
    @Override
    public void clearDialog()
    {
       try
       {
          // Nulled before the dialog reference is dropped, so a late onDateSet commits nothing.
          callback = null;
          super.clearDialog();
       }
       catch (Exception e){}
    }
   
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        if (!pickerDone)
        {
            pickerDone = true;
            try
            {
               if (callback != null)
               {
                  // The calendar starts at the current time, so only year, month and day change;
                  // month is zero-based as DatePicker supplies it, so March arrives as 2.
                  Calendar calendar = Calendar.getInstance();
                  calendar.set(Calendar.YEAR, year);
                  calendar.set(Calendar.MONTH, month);
                  calendar.set(Calendar.DAY_OF_MONTH, day);
                  String resultDate = null;
                  
                  if (dateFormat != null)
                     resultDate = dateFormat.format(calendar.getTime());
                  else
                     resultDate = new SimpleDateFormat(datePattern).format(calendar.getTime());
                  if (!TextUtils.isEmpty(resultDate))
                  {
                     String toCommit = resultDate;
                     // When the cursor sits mid-word, a space is prepended so the date starts a
                     // new word instead of joining the previous one.
                     if (callback.isAtWordBoundary() == false)
                        toCommit = " " + resultDate;
                     callback.commitText(toCommit);
                  }
               }
            }
            catch (Exception e){}
            finally
            {
                // This runs even when formatting or committing throws, so the dialog closes after
                // the first date is set.
                dismissDialog();
            }
        }
    }
}
