/*
 * Shows a time picker and types the chosen time into the current editor. buildDialog seeds the
 * picker with the current hour and minute and the device's 12- or 24-hour setting, and keeps the
 * locale time format. onTimeSet formats the chosen time with that format and passes it to
 * EditorManager.commitText, adding a leading space when the cursor is not at a word boundary. If
 * formatting yields nothing, an H:MM fallback is committed instead.
 */
package com.zendezo.slideit.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TimePicker;

import com.zendezo.slideit.core.EditorManager;

import java.text.DateFormat;
import java.util.Calendar;

public class TimePickerDialogView extends DialogWrapper implements TimePickerDialog.OnTimeSetListener {
	private EditorManager listener = null;
	private DateFormat timeFormat;
	/**
	 * Guards onTimeSet so that only its first call on this dialog commits text.
	 */
	private boolean timeSet = false;
	
	public TimePickerDialogView(Context ctx, EditorManager editorListener, IBinder token) {
		listener = editorListener;
		buildDialog(ctx, token);
	}
	
	private void buildDialog(Context ctx, IBinder token) {
		try {
			boolean is24h = android.text.format.DateFormat.is24HourFormat(ctx);
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			
			timeSet = false;
			// This object is the OnTimeSetListener, so confirming the picker calls onTimeSet
			// below.
			dialog = new TimePickerDialog(ctx, this, hour, minute, is24h);
			dialog.setCanceledOnTouchOutside(false);
	
    		Window window = dialog.getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	if (token != null) {
	    		lp.token = token;
	    		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	    		window.setAttributes(lp);
	    	}
        		
	    	window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    	
	    	// Stays null if building failed earlier, which sends onTimeSet to the fallback.
	    	timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
	    	
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void clearDialog() {
		try {
			// With the listener gone, a later onTimeSet commits nothing.
			listener = null;
			super.clearDialog();
		} catch(Exception ex) {}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (timeSet) {
			return;
		} else {
			timeSet = true;
		}
		
		if (this.listener != null) {
			String text = "";
			try {
				// Today's date with the chosen hour and minute; timeFormat renders only the time
				// part.
				Calendar calcedValue = Calendar.getInstance();
				calcedValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calcedValue.set(Calendar.MINUTE, minute);
				if (timeFormat != null) {
					text = timeFormat.format(calcedValue.getTime());
				}
				if (!TextUtils.isEmpty(text)) {
					if (!listener.isAtWordBoundary()) {
						text = " " + text;
					}
					
		        	listener.commitText(text);
		        	dismissDialog();
		        	// Returning here skips the fallback, which would otherwise commit the time a
		        	// second time.
		        	return;
		        }
			} catch(Exception ex){}
			
			// fallback when the locale time format is unavailable
			try {
		    	// Example: hour 9 and minute 5 give "9:05"; the hour is never padded and stays on
		    	// the 24-hour clock.
		    	String minuteText = Integer.toString(minute);
		    	if (minute < 10) {
		    		minuteText = "0" + minuteText;
		        }
		    	text = Integer.toString(hourOfDay) + ":" + minuteText;
		        if (!TextUtils.isEmpty(text)) {
		        	if (!listener.isAtWordBoundary()) {
		        		text = " " + text;
			        }
		    		
		        	listener.commitText(text);
		        }
			} catch(Exception ex){}
		}
	}

}
