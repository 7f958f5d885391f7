/*
 * Captures install referrers and stores a single market value in the system settings, and clears
 * the update schedule on boot. For a referrer broadcast, onReceive URL-decodes the extra, strips
 * bracket characters, turns ';' into '&', and writes the result back into the intent. saveReferrer
 * then stores the result with a date parameter the first time, or marks an existing value with an
 * update flag once. Finally the cleaned intent is passed on to the analytics superclass.
 */
package com.zendezo.slideit;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendezo.slideit.access.UpdateManager;
import com.google.android.apps.analytics.AnalyticsReceiver;

import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;

public class ReferrerReceiver extends AnalyticsReceiver
{
    
    /**
     * Reads the stored market string, or returns null when the context is null or the lookup
     * throws.
     */
    public static String getClientMarket(final Context context) {
        try {
            if (context != null) {
                return Settings.System.getString(context.getContentResolver(), "com.zendezo.slideit.clientmarket");
            }
        } catch (final Exception ex) {}
        return null;
    }
    
    /**
     * Adds a ZendezoSlideITDate parameter after ensuring a trailing '&', e.g. "a=1" becomes
     * "a=1&ZendezoSlideITDate=<date>". On any exception, such as a null input, the input is returned
     * unchanged.
     */
    private static String appendDateParam(String s) {
        try {
            final String formatDate = DateUtils.formatDate(new Date(System.currentTimeMillis()));
            if (!s.endsWith("&")) {
                s = String.valueOf(s) + "&";
            }
            s = String.valueOf(s) + "ZendezoSlideITDate=" + formatDate;
        }
        catch (Exception ex) {}
        return s;
    }
    
    public static void saveReferrer(final Context context, final String referrer) {
        try {
            final String clientMarket = getClientMarket(context);
            // The first referrer is stored only while no value exists and the new referrer is
            // non-empty; an empty referrer never overwrites or creates anything.
            if (TextUtils.isEmpty(clientMarket) && !TextUtils.isEmpty(referrer)) {
                if (context != null) {
                    Settings.System.putString(context.getContentResolver(), "com.zendezo.slideit.clientmarket", appendDateParam(referrer));
                }
            }
            else if (!TextUtils.isEmpty(clientMarket) && !clientMarket.contains("ZendezoSlideITUpdate=true")) {
                // When a value is already stored, ZendezoSlideITUpdate=true is appended once. The
                // contains check stops it from being appended again.
                String s = clientMarket;
                if (!s.endsWith("&")) {
                    s = String.valueOf(s) + "&";
                }
                Settings.System.putString(context.getContentResolver(), "com.zendezo.slideit.clientmarket", String.valueOf(s) + "ZendezoSlideITUpdate=true");
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A boot broadcast only clears the update schedule and returns, so neither saveReferrer
        // nor the superclass sees it.
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.BOOT_COMPLETED")) {
            try {
                UpdateManager.clearSchedule(context.getApplicationContext());
                return;
            }
            catch (Exception ex2) {
                return;
            }
        }
        String referrer = intent.getStringExtra("referrer");
        try {
            // If decoding throws (for example on a null extra), the raw extra is kept.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        }
        catch (Exception ex) {}
        try {
            // Strip brackets and angle brackets; ';' is treated as a parameter separator
            if (!TextUtils.isEmpty(referrer)) {
                // Example: "a(1)[x];b=<2>" becomes "a1x&b=2".
                referrer = referrer.replaceAll("\\(", "");
                referrer = referrer.replaceAll("\\)", "");
                referrer = referrer.replaceAll("\\[", "");
                referrer = referrer.replaceAll("\\]", "");
                referrer = referrer.replaceAll("<", "");
                referrer = referrer.replaceAll(">", "");
                referrer = referrer.replaceAll(";", "&");
            }
            // The cleaned value is put back into the intent before super.onReceive, so the
            // analytics superclass receives the sanitized referrer.
            intent.putExtra("referrer", referrer);
        }
        catch (Exception ex3) {}
        saveReferrer(context, referrer);
        super.onReceive(context, intent);
    }
}
