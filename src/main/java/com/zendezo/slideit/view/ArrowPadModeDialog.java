/*
 * Stores and presents the arrow pad mode: an int kept in preferences under separate landscape and
 * portrait keys, with the key chosen by ScreenMetrics.isLandscape() at the moment of each call.
 * The static helpers write both the persisted key and the matching Preferences2 field. A negative
 * stored value keeps the magnitude of a mode, which the dialog recovers with Math.abs.
 * Constructing the dialog builds a single-choice AlertDialog attached to the keyboard's window and
 * pre-checks the stored mode. A pick passes the chosen code to the keyboard's setLayoutMode, then
 * the dialog is dismissed.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.preference.ArrowPadMode;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.vt.lite.R;

public class ArrowPadModeDialog extends DialogWrapper implements DialogInterface.OnClickListener {

	private ViewFrameKeyboard keyboardView = null;
	/**
	 * Mode codes in the same order as the labels built in setupChoices, so a list index from
	 * onClick maps straight to a code.
	 */
	private int[] modeValues;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public ArrowPadModeDialog(ViewFrameKeyboard keyboard) {
		this.keyboardView = keyboard;
		createDialog(this.keyboardView.getWindowToken());
	}

	// ===========================================================
	// Public Static Methods
	// ===========================================================
	
	public static int invertMode(Context ctx){
		int mode = 0;
		try {
			// Negates the stored mode, so a stored 2 becomes -2 and a stored -2 becomes 2, and
			// writes the result back for the current orientation.
			mode = readMode(ctx) * -1;
			saveMode(ctx, mode);
		} catch (Exception e) {
		}
		return mode;
	}
	
	public static int applyMode(Context ctx, int _currentMode,  int _newMode){
		int mode = _newMode;
		try {
			// Choosing close keeps the magnitude of the current mode but stores it negative: a
			// current 3 or -3 both become -3. Any other new mode is stored as given.
			if (_newMode == ArrowPadMode.CLOSE.code) {
				mode = Math.abs(_currentMode) * -1;
			}
			saveMode(ctx, mode);
		} catch (Exception e) {
			// Unable to apply current mode
		}
		return mode;
	}
	
	
	public static int loadMode(Context ctx, boolean landscape){
		int mode = 0;
		try {
			// The default is picked from the landscape argument, but saveMode writes it under the
			// key for the orientation ScreenMetrics reports now.
			mode = landscape?PrefDefaults.arrowPadModeLandscapeDefault:PrefDefaults.arrowPadModePortraitDefault;
			saveMode(ctx, mode);
		} catch (Exception e) {
		}
		return mode;
	}

	// ===========================================================
	// Private Methods
	// ===========================================================
	private void setupChoices(AlertDialog.Builder dialog) {
		Resources res = keyboardView.getResources();
		String[] modes = new String[4];
		modes[0] = res.getString(R.string.pref_arrowpadmode_close);
		modes[1] = res.getString(R.string.pref_arrowpadmode_screen);
		modes[2] = res.getString(R.string.pref_arrowpadmode_top);
		modes[3] = res.getString(R.string.pref_arrowpadmode_bottom);
		
		modeValues = new int[4];
		modeValues[0] = ArrowPadMode.CLOSE.code;
		modeValues[1] = ArrowPadMode.SCREEN.code;
		modeValues[2] = ArrowPadMode.TOP.code;
		modeValues[3] = ArrowPadMode.BOTTOM.code;
		
		
		int checkedItem = readMode(keyboardView.getContext());
		// Stored values may be negative, so the sign is dropped before matching. If nothing
		// matches, the first item stays checked.
		checkedItem = Math.abs(checkedItem);
		
		int checkedItemIndex = 0;
		
		for (int i = 0, m = modeValues.length; i < m; i++) {
			if (checkedItem == modeValues[i]) {
				checkedItemIndex = i; 
				break;
			}
		}
		
		dialog.setSingleChoiceItems(modes, checkedItemIndex, this);
	}
	
	private static void saveMode(Context ctx, int mode) {
		try {
			Preferences2 prefs = Preferences2.getOrCreate(ctx);
			Resources res = ctx.getResources();
			// Writes both the in-memory Preferences2 field and the persisted key, so readers of
			// either see the same value.
			if (ScreenMetrics.isLandscape()) {
				prefs.arrowPadModeLandscape = mode;
				Preferences2.putInt(ctx, res.getString( R.string.pref_arrowpadmodelandscape_key ), mode);
			} else {
				prefs.arrowPadModePortrait = mode;
				Preferences2.putInt(ctx, res.getString( R.string.pref_arrowpadmodeportrait_key ), mode);
			}
		} catch (Exception e) {
			// Unable to save mode
		}
	}
	
	private void createDialog(IBinder _windowToken) {
		// Catch all protection -- Show dialog should never crash anything
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(keyboardView.getContext());
			dialog.setTitle(R.string.txt_arrowpadmode_title);
			setupChoices(dialog);
			dialog.setCancelable(true);
			
			this.dialog = dialog.create();
			this.dialog.setCanceledOnTouchOutside(false);
			
			Window w = this.dialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();

			// With the keyboard's window token, the dialog is attached as a sub-window of that
			// window, which lets it appear from the keyboard view rather than from an activity. A
			// null token leaves the default window type.
			if (_windowToken != null) {
				lp.token = _windowToken;
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				w.setAttributes(lp);
			}

			// This flag keeps the dialog from interacting with the input method, so it can sit
			// above the keyboard without taking over text input.
			w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		} catch(Exception e){
		}
	}
	
	public static int readMode(Context ctx){
		// Starts from the portrait default so a failure before the orientation check still yields
		// a value. A missing key falls back to that orientation's own default, passed to getInt2.
		int mode = PrefDefaults.arrowPadModePortraitDefault;
		try {
			Resources res = ctx.getResources();
			if (ScreenMetrics.isLandscape()) {
				mode = Preferences2.getInt2(ctx, res.getString( R.string.pref_arrowpadmodelandscape_key ), PrefDefaults.arrowPadModeLandscapeDefault);
			} else {
				mode = Preferences2.getInt2(ctx, res.getString( R.string.pref_arrowpadmodeportrait_key ), PrefDefaults.arrowPadModePortraitDefault);
			}
		} catch (Exception e) {
			// If not loaded then return default
		}
		return mode;
	}

	// ===========================================================
	// OVERRIDES
	// ===========================================================
	@Override
	public void onClick(DialogInterface _dialog, int which) {

		try {
			// Negative which values are not list positions, so they skip the mode change.
			// Dismissal sits in finally so the dialog closes even when setLayoutMode throws.
			if (which >= 0) {
				keyboardView.setLayoutMode(modeValues[which]);
			}
		} catch (Exception e) {
			// Unable to set mode
		} finally {
			dismissDialog();
		}
	}

}
