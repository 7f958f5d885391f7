/*
 * Shows the privacy policy text in a dialog and records the user's answer. The answer is written
 * as one string to both the app's PreferenceStore and Settings.System. isPolicyAccepted reads both
 * stores plus a legacy boolean, and rewrites both when only one side shows acceptance. Button
 * clicks set the accepted field and store it before dismissing. onDismiss, registered only when
 * the dialog is not read-only, hands that field to the host: the SlideITIME service, SlideITApp or
 * InfoActivity.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendezo.slideit.InfoActivity;
import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

public class PrivacyPolicyDialog extends DialogWrapper implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private Context context;
    /**
     * Set by the buttons, or read from storage in read-only mode; dismissing without a button
     * keeps its prior value, which is false for a non-read-only dialog.
     */
    private boolean accepted;
    private boolean fromService;
    private boolean readOnly;

    /**
     * readonly shows the stored state: when the policy is already accepted, only a back button
     * appears and nothing is recorded.
     */
    public PrivacyPolicyDialog(Context ctx, IBinder token, boolean service, boolean readonly) {
        context = ctx;
        fromService = service;
        accepted = false;
        readOnly = readonly;
        buildDialog(token);
    }
    
    public static void setPolicyAccepted(Context ctx, boolean accepted) {
    	String version = accepted ? "truedemomarket" : "falsedemomarket";
	    // Each store is written in its own try, so one failing write still lets the other happen.
	    try {
			new PreferenceStore().putString(ctx, "zendezo.slideit_privacypolicy_version", version);
		} catch(Exception ex) {}
		try {
		    Settings.System.putString(ctx.getContentResolver(), "dasurslideitprivacy", version);
		} catch (Exception ex) {}
		
		// Only acceptance clears flag 512 in SlideITIME; refusal leaves it as it is.
		if (accepted) {
			SlideITIME.clearFlag(512);
		}
	}
    
    private void buildDialog(android.os.IBinder token) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_Dialog_Light));
            builder.setIcon(R.drawable.slideit_logo);
            builder.setTitle(R.string.txt_privacypolicy_title);
            if (readOnly) {
            	// In read-only mode accepted reflects the stored state, which decides the buttons
            	// below.
            	accepted = isPolicyAccepted(context.getApplicationContext());
            }
            builder.setCancelable(true);
            if (readOnly && accepted) {
            	// A null listener means this button only closes the dialog and never reaches
            	// onClick.
            	builder.setPositiveButton(R.string.txt_btn_back, null);
            } else {
	            builder.setPositiveButton(R.string.txt_btn_accept, this);
	            builder.setNegativeButton(R.string.txt_btn_denied, this);
            }
            
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.dialog_privacy_content, null);
            builder.setView(v);
            
            dialog = builder.create();
            // Read-only dialogs never report a result to the host.
            if (!readOnly) {
                dialog.setOnDismissListener(this);
            }
            
            // The token and window type are only applied for the service case; other callers keep
            // the builder's window type.
            if (fromService) {
	            Window window = dialog.getWindow();
	            WindowManager.LayoutParams lp = window.getAttributes();
		    	if (token != null) {
		    		lp.token = token;
		    		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		    		window.setAttributes(lp);
		    	}
		    	
		    	window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        } catch (Exception ex) {
                
        }
        
    }
    
    /**
     * Returns true when either the preference (the new string or the legacy flag) or the system
     * setting holds an accepted value. Example: a legacy flag of true with no system setting gives
     * oldPref true and privacy false, so the flag is reset and setPolicyAccepted writes the string
     * to both stores.
     */
    public static boolean isPolicyAccepted(Context ctx) {
    	boolean ok = false;
    	boolean oldPref = false;
    	try {
    		PreferenceStore storage = new PreferenceStore();
    		oldPref = isAcceptedValue(storage.getString(ctx, "zendezo.slideit_privacypolicy_version", ""));
    		if (!oldPref) {
    			// legacy boolean flag is consumed once and reset
    			oldPref = storage.getBoolean(ctx, "zendezo.slideit_privacypolicy", false);
    			if (oldPref) {
    				storage.putBoolean(ctx, "zendezo.slideit_privacypolicy", false);
    			}
    		}
    	} catch (Exception ex) {
    	}
    	
    	boolean privacy = false;
    	try {
    		privacy = isAcceptedValue(Settings.System.getString(ctx.getContentResolver(), "dasurslideitprivacy"));
        } catch (Exception ex) {
        }
    	
    	// When both sources agree no write happens, and a refusal is never written from here.
    	ok = (oldPref || privacy);
		if (ok) {
			if (oldPref != privacy) {
				setPolicyAccepted(ctx, true);
			}
		}
    	
    	return ok;
    }
    
    /**
     * Accepts only strings that start with "true" and end with the suffix setPolicyAccepted
     * writes, so null, empty and the refusal string all read as not accepted.
     */
    private static boolean isAcceptedValue(String value) {
    	try {
	    	if (!TextUtils.isEmpty(value)
	    			&& value.startsWith("true") && value.endsWith("demomarket")) {
	    		return true;
	    	}
    	} catch (Exception ex) {
    		
    	}
    	
    	return false;
    }
    
	@Override
    public void onClick(DialogInterface dialog, int which) {
		try {
    		if (which == DialogInterface.BUTTON_POSITIVE) {
    			// accepted is set before dismissDialog so that onDismiss sees the answer.
    			accepted = true;
    			setPolicyAccepted(context, true);
    		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
    			accepted = false;
    			setPolicyAccepted(context, false);
    		}
    		
		} catch (Exception ex) {} finally {
			dismissDialog();
		}
    }
    
	@Override
    public void onDismiss(DialogInterface dialog) {
    	try {
	    	// In the service case the IME shows its setup wizard on acceptance or hides itself
	    	// otherwise, and the app and activity branch is skipped.
	    	if (fromService) {
	    		if (context != null && context instanceof SlideITIME) {
	    			if (accepted) {
	    				((SlideITIME)context).showSetupWizard();
	    			} else {
	    				((SlideITIME)context).requestHideSelf(0);
	    			}
	    		}
	    		return;
	    	}
	    	
	    	// SlideITApp stores the answer as its promo setting and resumes its page; InfoActivity
	    	// receives it through showInfoIfNeeded.
	    	if (context != null && context instanceof SlideITApp) {
	    		((SlideITApp)context).setPromoEnabled(accepted);
	    		((SlideITApp)context).resumePage();
	    	} else if (context != null && context instanceof InfoActivity) {
	    		((InfoActivity)context).showInfoIfNeeded(accepted);
	    	}
    	} catch(Exception ex) {}
    }
}
