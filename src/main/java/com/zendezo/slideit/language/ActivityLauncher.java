/*
 * Static helpers that start activities from a context: the app's settings screens, the system
 * input-method picker, and external apps for browsing, SMS, mail, dialing and the camera. Each
 * builds an Intent and adds FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in order to
 * start one. Each catches every exception, so a missing handler app or service does nothing.
 */
package com.zendezo.slideit.language;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.zendezo.slideit.preference.PrefSymbolsLayouts;
import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

public class ActivityLauncher {

    public static void openPreferences(final Context context) {
        try {
            Intent startSettings = new Intent();
            startSettings.setClass(context, Preferences.class);
            // CLEAR_TOP removes activities above an existing Preferences instance in the task
            // instead of stacking another copy.
            startSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startSettings);
        } catch (Exception ex) {
        }
    }

    public static void openScreenPreferences(final Context context) {
        try {
            Resources resources = context.getResources();
            // Targets the same Preferences class as openPreferences, but with a custom action and
            // an extra carrying the string resource prefscreen_stt_key.
            Intent startSettings = new Intent("com.zendezo.slideit.displaypref");
            startSettings.putExtra("zendezo.slideit.key.screenpref",
                    resources.getString(R.string.prefscreen_stt_key));
            startSettings.setClass(context, Preferences.class);
            startSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startSettings);
        } catch (Exception ex) {
        }
    }

    public static void openSymbolsLayoutsPreferences(final Context context) {
        try {
            Intent startSettings = new Intent();
            startSettings.setClass(context, PrefSymbolsLayouts.class);
            startSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startSettings);
        } catch (Exception ex) {
        }
    }

    public static void showInputMethodPicker2(final Context context) {
        try {
            // A null system service would throw at the next line; the catch swallows it like every
            // other failure here.
            InputMethodManager ims = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ims.showInputMethodPicker();
        } catch (Exception ex) {
        }
    }

    public static void openWebBrowser(final Context context) {
        try {
            // ACTION_VIEW on a fixed address leaves the choice of browser to the system.
            Intent CustomIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
            CustomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(CustomIntent);
        } catch (Exception ex) {
        }
    }

    public static void openSmsApp(final Context context) {
        try {
            Intent intent_sms = new Intent(Intent.ACTION_VIEW);
            // A bare "sms:" URI names no recipient, so the messaging app opens without a preset
            // number; openMailApp does the same with "mailto:".
            intent_sms.setData(Uri.parse("sms:"));
            intent_sms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_sms);
        } catch (Exception ex) {
        }
    }

    public static void openMailApp(final Context context) {
        try {
            Intent intent_mail = new Intent(Intent.ACTION_VIEW);
            intent_mail.setData(Uri.parse("mailto:"));
            intent_mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_mail);
        } catch (Exception ex) {
        }

    }

    public static void openDialer(final Context context) {
        try {
            // ACTION_DIAL only opens the dialer with no number and places no call.
            Intent dial = new Intent(Intent.ACTION_DIAL);
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial);
        } catch (Exception ex) {
        }
    }

    public static void openCamera(final Context context) {
        try {
            // Started with startActivity and no output location, so no picture comes back to this
            // code.
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentCamera);
        } catch (Exception ex) {
        }
    }

}
