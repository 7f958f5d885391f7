/*
 * Static helpers for an Android keyboard app. They show dialogs, toasts, notifications and a popup
 * activity, and look up codes and names in the LanguageTables arrays. They also query installed
 * packages, the network, storage and running processes, copy and delete files, and produce a
 * per-device id. One more checks an entry in the app's own APK and sets a keyboard-mode preference
 * from the result. Nearly every method catches its exceptions and falls back to a default such as
 * null, false, "" or -1. The only shared state is the lock, which makes getUniqueDeviceId and
 * updateKeyboardMode run one at a time; several methods also record results through Preferences2
 * for other code to read.
 */
package com.zendezo.slideit.language;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.licensing.a_2;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.access.LicenseManager4;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.engine.SpeechController;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SlideItUtil {
    /**
     * Monitor shared by getUniqueDeviceId and updateKeyboardMode, so a call to one waits while the
     * other is running.
     */
    private static final Object lock = new Object();

    /**
     * Returns the platform API level parsed from the Build.VERSION.SDK string, or defaultVersion
     * when that string does not parse as a number; checkSpeechRecognition passes 8.
     */
    public static int parseSdkVersion(int defaultVersion) {
        try {
            defaultVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
        }
        return defaultVersion;
    }

    /**
     * Linear search of LanguageTables.isoCodes3 for an exact, case-sensitive match. Returns the
     * first matching index, and 0 when the code is null, empty or absent, the same result as a
     * match at index 0.
     */
    public static int findLanguageIndex(String language) {
        int i = 0;
        if (!TextUtils.isEmpty(language)) {
            int isoSize = LanguageTables.isoCodes3.length;

            for (int isoIndex = 0; isoIndex < isoSize; isoIndex++) {
                if (LanguageTables.isoCodes3[isoIndex].equals(language)) {
                    return isoIndex;
                }
            }
        }
        return i;
    }

    /**
     * Builds, without showing it, a cancelable dialog with the app logo as icon; returns null if
     * building throws.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message) {
        AlertDialog dialog = null;
        try {
            dialog = createAlertDialogWithIcon(context, title, message, R.drawable.slideit_logo);
        } catch (Exception e) {
        }
        return dialog;
    }

    public static AlertDialog createAlertDialogWithIcon(Context context, String title, String message, int icon) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            // A resource id of 0 or less means no icon is set.
            if (icon > 0) {
                builder.setIcon(icon);
            }
            builder.setMessage(message);
            builder.setCancelable(true);
            dialog = builder.create();
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Builds an unshown, cancelable, indeterminate progress dialog; returns null if any step
     * throws.
     */
    public static ProgressDialog createProgressDialog(Context context, String title, int icon, String message, IBinder token, int gravity, int type, int y) {
        ProgressDialog dialog = null;
        try {
            context.getResources();

            dialog = new ProgressDialog(context);
            // Title and icon are set only when given; the message is always set, even when null.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (icon > 0) {
                dialog.setIcon(icon);
            }
            dialog.setMessage(message);
            dialog.setCancelable(true);
            dialog.setIndeterminate(true);

            // With a window token the dialog is attached to that window as an application-attached
            // dialog and placed by gravity. Without one, gravity and y are ignored and the dialog
            // keeps its default window settings.
            if (token != null) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.token = token;
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                lp.gravity = gravity;
                // y is applied only when positive, so 0 or less keeps the default offset.
                if (y > 0) {
                    lp.y = y;
                }
                window.setAttributes(lp);
                // For a focusable dialog window this flag makes it behave as if it need not
                // interact with the input method.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Uppercases the first char, or every char when all is true: "hello" gives "Hello", or "HELLO"
     * with all. Null and empty come back unchanged.
     */
    public static String capitalize(String value, boolean all) {
        try {
            if (!TextUtils.isEmpty(value)) {
                char[] array = value.toCharArray();
                // only the first letter unless all letters are requested
                int len = 1;
                if (all) {
                    len = array.length;
                }
                for (int i = 0; i < len; i++) {
                    array[i] = Character.toUpperCase(array[i]);
                }
                value = new String(array);
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Returns the displayNames entry at the index where isoCodes3 equals lang exactly, so the two
     * arrays must stay parallel. Gives "" when lang is null, empty or not listed.
     */
    public static String getLanguageName(String lang) {
        if (!TextUtils.isEmpty(lang)) {
            int isoSize = LanguageTables.isoCodes3.length;

            for (int isoIndex = 0; isoIndex < isoSize; isoIndex++) {
                if (LanguageTables.isoCodes3[isoIndex].equals(lang)) {
                    return LanguageTables.displayNames[isoIndex];
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getLanguageName, with the same "" result for a missing code.
     */
    public static String getLanguageDisplayName(String lang) {
        if (!TextUtils.isEmpty(lang)) {
            int isoSize = LanguageTables.isoCodes3.length;

            for (int isoIndex = 0; isoIndex < isoSize; isoIndex++) {
                if (LanguageTables.isoCodes3[isoIndex].equals(lang)) {
                    return LanguageTables.displayNames[isoIndex];
                }
            }
        }
        return "";
    }

    /**
     * True only when lang exactly matches an entry of isoCodes3; null or empty gives false.
     */
    public static boolean containsLanguage(String lang) {
        if (!TextUtils.isEmpty(lang)) {
            int isoSize = LanguageTables.isoCodes3.length;

            for (int isoIndex = 0; isoIndex < isoSize; isoIndex++) {
                if (LanguageTables.isoCodes3[isoIndex].equals(lang)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads title and message from the application context's resources and shows them via
     * showPopupAlert. An id of 0 or less leaves that string empty, and a failed lookup keeps
     * whatever was loaded before it.
     */
    public static void showMessageFromResources(Context context, int alertLayoutId, int titleId, int messageId) {
        String title = "";
        String message = "";
        try {
            Resources res = context.getApplicationContext().getResources();
            if (titleId > 0) {
                title = res.getString(titleId);
            }
            if (messageId > 0) {
                message = res.getString(messageId);
            }
        } catch (Exception e) {
        }

        // Runs even if the lookups threw, so a popup still starts, possibly with empty text.
        showPopupAlert(context, alertLayoutId, title, message);
    }

    /**
     * Unlike showMessageFromResources this has no try block, so a missing resource id throws
     * Resources.NotFoundException to the caller; the dialog itself is shown by showAlertDialog.
     */
    public static void showAlertFromResources(Context context, int titleId, int messageId, int icon, IBinder token, boolean showButtons) {
        Resources res = context.getResources();
        if (res != null) {
            String title = "";
            String message = "";
            if (titleId > 0) {
                title = res.getString(titleId);
            }
            if (messageId > 0) {
                message = res.getString(messageId);
            }
            showAlertDialog(context, title, message, icon, token, showButtons);
        }
    }

    /**
     * Starts the popup at its default size with NEW_TASK and CLEAR_TOP, because both -1 values
     * fail the positive size check; any exception is ignored.
     */
    public static void showPopupAlert(Context context, int alertLayoutId, String title, String message) {
        try {
            showPopupActivity(context, alertLayoutId, title, message, -1, -1, true);
        } catch (Exception e) {
        }
    }

    /**
     * A true newTask adds CLEAR_TOP to NEW_TASK; a false one still sets NEW_TASK alone.
     */
    public static void showPopupActivity(Context context, int alertLayoutId, String title, String message,
                                         float width, float height, boolean newTask) {
        try {
            startPopupActivity(context, alertLayoutId, title, message, width, height,
                    newTask ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP) : Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
        }
    }

    /**
     * Starts ActivityPopupAlert, passing layout, title and message as extras under the
     * com.zendezo.slideit.popup keys. Width and height travel only when both are positive, e.g.
     * 0.8 and 0.5, and are both dropped if either is 0 or less.
     */
    public static void startPopupActivity(Context context, int alertLayoutId, String title, String message,
                                          float width, float height, int intentFlags) {
        try {
            // The activity is started from the application context rather than an activity, and a
            // start from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which the callers
            // here pass.
            Context appContext = context.getApplicationContext();
            // A layout id of 0 or less falls back to R.layout.viewalert_ecl.
            if (alertLayoutId <= 0) {
                alertLayoutId = R.layout.viewalert_ecl;
            }
            // A null title or message is replaced by "", so the extras are never null.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            Intent intent = new Intent(appContext, ActivityPopupAlert.class);
            // Flags of 0 or less are not set at all.
            if (intentFlags > 0) {
                intent.setFlags(intentFlags);
            }
            intent.putExtra("com.zendezo.slideit.popupview", alertLayoutId);
            intent.putExtra("com.zendezo.slideit.popuptitle", title);
            intent.putExtra("com.zendezo.slideit.popupmsg", message);
            if (width > 0 && height > 0) {
                intent.putExtra("com.zendezo.slideit.popupwidth", width);
                intent.putExtra("com.zendezo.slideit.popupheight", height);
            }
            appContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Posts a notification through the legacy fields and setLatestEventInfo. FLAG_AUTO_CANCEL
     * removes it when tapped, and posting again with the same notifyId replaces the earlier one;
     * errors are swallowed.
     */
    public static void showNotification(Context context, PendingIntent pIntent, int notifyId, int icon, String title, String text) {
        try {
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();

            notification.icon = icon;
            notification.contentIntent = pIntent;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(context, title, text, pIntent);

            mManager.notify(notifyId, notification);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the text centred on screen with Toast.LENGTH_LONG; a failure is only logged.
     */
    public static void showToastText(Context context, String message, int duration) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Log.e("SlideITUtil", "Failed showToastMessage " + e.getMessage());
        }
    }

    /**
     * Same as showToastText, with the text taken from a string resource id.
     */
    public static void showToastMessage(Context context, int messageId, int duration) {
        try {
            Toast toast = Toast.makeText(context, messageId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Log.e("SlideITUtil", "Failed showToastMessage " + e.getMessage());
        }
    }

    /**
     * Appends values in list form: {1, 2, 3} gives "[1, 2, 3]", an empty array gives "[]" and null
     * gives "[NULL]".
     */
    public static void appendIntArray(StringBuilder builder, int[] values) {
        if (values == null) {
            builder.append("[NULL]");
        } else {
            int len = values.length;
            if (len == 0) {
                builder.append("[]");
            } else {
                builder.append("[");
                // Each element but the last is followed by ", ", and the last is appended after
                // the loop, so no trailing separator appears.
                for (int i = 0; i < len - 1; i++) {
                    builder.append(values[i]);
                    builder.append(", ");
                }
                builder.append(values[len - 1]);
                builder.append("]");
            }
        }
    }

    /**
     * Builds and shows a cancelable dialog with one cancel button, whose null listener just
     * dismisses it. Any exception, including one thrown while adding the window, is swallowed.
     */
    public static void showAlertDialog(Context context, String title, String message, int icon, IBinder token, boolean showButtons) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            if (icon > 0) {
                builder.setIcon(icon);
            }
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.alert_button_cancel, null);
            AlertDialog alertDialog = builder.create();
            // The window is changed only when showButtons is true. The token, if any, attaches the
            // dialog to that window, and the input-method flag is added even without a token.
            if (showButtons) {
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                if (token != null) {
                    lp.token = token;
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only or absent storage gives false, as does
     * any exception.
     */
    public static boolean isExternalStorageMounted() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when every bit of flag is set in a positive target: with target 6, flag 2 gives true
     * and flag 1 gives false. A flag of 0 matches any positive target, and a target of 0 or less
     * never matches.
     */
    public static boolean hasFlag(int target, int flag) {
        if (target > 0 && (target & flag) == flag) {
            return true;
        }
        return false;
    }

    /**
     * Scans every installed application and compares package names case-insensitively; a null list
     * or any exception gives false. hasApplicationInfo does a direct lookup by exact name instead.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            List<ApplicationInfo> lista = context.getPackageManager().getInstalledApplications(0);
            if (lista != null && lista.size() > 0) {
                int size = lista.size();

                for (int i = 0; i < size; i++) {
                    ApplicationInfo ai = lista.get(i);
                    if (ai != null) {
                        String name = ai.packageName;
                        if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(packageName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Counts speech recognition as available when at least one recognizer is found. On API levels
     * above 7 the query goes through SpeechController, otherwise through the activities answering
     * ACTION_RECOGNIZE_SPEECH.
     */
    public static boolean checkSpeechRecognition(Context context, boolean update) {
        List<ResolveInfo> list = null;
        boolean installed = false;
        try {
            // The default of 8 means an unparsable SDK string takes the SpeechController path.
            if (parseSdkVersion(8) > 7) {
                SpeechController rec = new SpeechController(null, null, null, null);
                list = rec.queryRecognitionServices(context);
            } else {
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                list = pm.queryIntentActivities(intent, 0);
            }
            if (list != null && list.size() > 0) {
                installed = true;
            }
        } catch (Exception e) {
        }

        // The result, false after any exception, is stored in the preferences only when update is
        // true.
        if (update) {
            Preferences2.setSttInstalled(context, installed);
        }
        return installed;
    }

    /**
     * Records which speech recognizer and messaging packages are installed, as the update
     * service does.
     */
    public static void loadPackageInfo(Context context) {
        checkSpeechRecognition(context, true);
        getMessagingApplications(context);
    }

    /**
     * True while the process still serves something besides the keyboard: one of the app's
     * screens is visible, or another of its services runs.
     */
    public static boolean keepProcessAlive(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // Importance numbers grow as importance drops, so a value at or below
                // IMPORTANCE_VISIBLE means this process is foreground or visible.
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == android.os.Process.myPid()
                            && info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        return true;
                    }
                }
            }
            // Only the first 50 running services are examined.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(50);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo info : services) {
                    // A running service of this package counts unless its class name equals the
                    // caller's own class, so a service passing itself as context does not keep
                    // itself alive.
                    if (info.service != null && context.getPackageName().equals(info.service.getPackageName())
                            && !context.getClass().getName().equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Deletes file, or a directory with everything under it, and returns true only when the path
     * is gone afterwards; a null file gives false.
     */
    public static boolean deleteFileTree(File file) {
        try {
            if (file != null) {
                deleteRecursive(file);
                if (!file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false without an active network. A roaming network gives false unless roamingCheck
     * is true; otherwise the result is the network's connected state.
     */
    public static boolean isNetworkAvailable(Context context, boolean roamingCheck) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    if (!roamingCheck && info.isRoaming()) {
                        return false;
                    }
                    return info.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the LanguageTables index of each language whose data file sits in the directory from
     * getDir("databases"). A file counts only when its name is 7 chars ending in ".dat", e.g.
     * "abc.dat" gives code "abc". The list is empty when nothing matches, and the method returns
     * null on an exception.
     */
    public static ArrayList<Integer> listDatabaseLanguages(Context context) {
        try {
            ArrayList<Integer> langlist = new ArrayList<Integer>(10);
            File dbDir = context.getDir("databases", 0);
            String[] dblist = dbDir.list();
            if (dblist != null && dblist.length > 0) {
                String dbFile, language;
                int dblen = dblist.length;
                int isoSize = LanguageTables.isoCodes3.length;

                for (int n = 0; n < dblen; n++) {
                    dbFile = dblist[n];
                    if (!TextUtils.isEmpty(dbFile) && dbFile.length() == 7 && dbFile.endsWith(".dat")) {
                        language = dbFile.substring(0, 3);
                        // The scan does not stop at a match, so a code listed twice in isoCodes3
                        // adds both indices.
                        for (int idx = 0; idx < isoSize; idx++) {
                            if (language.equals(LanguageTables.isoCodes3[idx])) {
                                langlist.add(idx);
                            }
                        }
                    }
                }
            }
            return langlist;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Falls back to "7.0" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "7.0";
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                versionName = info.versionName;
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Falls back to 70 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 70;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Returns -1 when packageName is not installed or the lookup fails.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Copies is into fileName, replacing any existing contents, and returns true only when every
     * write and the flush succeed. Both streams are closed on every path, so the caller must not
     * reuse is afterwards.
     */
    public static boolean copyStreamToFile(InputStream is, String fileName) {
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(fileName, false); // don't append
            byte[] buffer = new byte[512];
            int bytesRead;
            // read returns -1 at the end of the stream; the loop stops on any result of 0 or less.
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
            success = true;
        } catch (IOException iox) {
            Log.e("SlideITUtil", "Failed copyFile " + iox.getMessage());
        } catch (Exception ex) {
            Log.e("SlideITUtil", "Failed copyFile " + ex.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception skip) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception skip) {
                }
            }
        }
        return success;
    }

    /**
     * Builds the Settings.System name under which getUniqueDeviceId keeps its generated id: the
     * fixed prefix followed by up to five sanitized chars from each of seven Build fields. The
     * same build always yields the same name, while a change in any of these fields yields a
     * different one.
     */
    public static String buildDeviceKey() {
        String key = "zendezo.slideit.";
        try {
            key += sanitizeShortKey(android.os.Build.BOARD);
            key += sanitizeShortKey(android.os.Build.BRAND);
            key += sanitizeShortKey(android.os.Build.DISPLAY);
            key += sanitizeShortKey(android.os.Build.DEVICE);
            key += sanitizeShortKey(android.os.Build.MODEL);
            key += sanitizeShortKey(android.os.Build.ID);
            key += sanitizeShortKey(android.os.Build.FINGERPRINT);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Keeps at most the first five chars and removes every non-alphanumeric one, restarting the
     * scan after each removal. For example, "ab-c.d" is cut to "ab-c.", becomes "abc." and then
     * "abc". Null or empty input, and any exception, give "".
     */
    public static String sanitizeShortKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int count = 0;
        int len = 0;
        try {
            if (key.length() > 5) {
                key = key.substring(0, 5);
            }
            len = key.length();
            for (int i = 0; i < len; i++) {
                char letter = key.charAt(i);
                if (!Character.isLetterOrDigit(letter)) {
                    ++count;
                    // The backslash makes the pattern match the char literally, and replaceAll
                    // drops every occurrence of it at once.
                    key = key.replaceAll("\\" + Character.toString(letter), "");
                    if (TextUtils.isEmpty(key)) {
                        break;
                    } else {
                        len = key.length();
                        // Setting i to -1 restarts the scan at index 0 of the shortened string
                        // once the loop increments it.
                        i = -1;
                    }
                    if (count > 5) {
                        return ""; // escape
                    }
                }
            }
        } catch (Exception e) {
            key = null;
        }
        if (key == null) {
            key = "";
        }
        return key;
    }

    /**
     * Returns null for an empty id, for either of two listed literal values, for an id containing
     * "dead" or ten zeros, and for lengths outside 12 to 50, checked before any stripping. With
     * strict, every non-alphanumeric char is removed, so "12-34-56-78-90-ab" becomes
     * "1234567890ab"; more than ten distinct removed chars gives null.
     */
    private static String sanitizeId(String id, boolean strict) {
        String newId = null;
        int count = 0;
        int len = 0;
        try {
            if (TextUtils.isEmpty(id) || id.equals("rkdroid_device") || id.equals("9774d56d682e549c") ||
                    id.contains("dead") || id.contains("0000000000") || id.length() < 12 || id.length() > 50) {
                return newId;
            }
            if (strict) {
                len = id.length();
                for (int i = 0; i < len; i++) {
                    char letter = id.charAt(i);
                    if (!Character.isLetterOrDigit(letter)) {
                        ++count;
                        id = id.replaceAll("\\" + Character.toString(letter), "");
                        if (TextUtils.isEmpty(id)) {
                            break;
                        } else {
                            len = id.length();
                            i = -1;
                        }
                        if (count > 10) {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        newId = id;
        return newId;
    }

    /**
     * Returns an id for this device, trying in order the telephony device id, the secure
     * ANDROID_ID and a generated id stored in the system settings. Each of the first two is
     * accepted only if sanitizeId returns a non-empty result for it.
     */
    public static String getUniqueDeviceId(Context context) {
        String id = null;
        synchronized (lock) {
            boolean ismsisdn = false;
            // large-screen logicpd models skip the telephony device id
            try {
                String model = Build.MODEL;
                if (!TextUtils.isEmpty(model)) {
                    model = SlideItUtil.toLowerCaseChars(model);
                    // For a model containing "logicpd", the telephony id is skipped when either
                    // display side exceeds 900 pixels; at 800x480 it is still read.
                    if (model.contains("logicpd")) {
                        Resources res = context.getResources();
                        if (res != null) {
                            DisplayMetrics dm = res.getDisplayMetrics();
                            if (dm != null) {
                                if (dm.heightPixels <= 900 && dm.widthPixels <= 900) {
                                    ismsisdn = false;
                                } else {
                                    ismsisdn = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // first try, the telephony device id
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = null;
                if (tm != null && ismsisdn == false) {
                    deviceId = tm.getDeviceId();
                }
                // A null deviceId, as when it is skipped, makes sanitizeId return null, so control
                // moves on to the next source.
                id = sanitizeId(deviceId, true);
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            } catch (Exception ex) {
                Log.e("SlideITUtil", "Failed getUniqueDeviceID " + ex.getMessage());
            }

            // second try, the Android ID from the secure settings
            try {
                id = sanitizeId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), true);
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            } catch (Exception ex) {
            }

            // third try, a generated ID kept obfuscated in the system settings
            String previousId = id;
            // When nothing is stored under the key from buildDeviceKey, a new id is generated,
            // passed through the helper's a from LicenseManager4 and written to Settings.System.
            // Later calls read the stored string and pass it through the same kind of helper's b
            // to get the id.
            try {
                String key = buildDeviceKey();
                String objasstring = Settings.System.getString(context.getContentResolver(), key);
                if (TextUtils.isEmpty(objasstring)) {
                    id = generateTabId();
                    a_2 obfuscator = LicenseManager4.createDeviceObfuscator(context);
                    String enc = obfuscator.a(id);
                    Settings.System.putString(context.getContentResolver(), key, enc);
                } else {
                    a_2 obfuscator = LicenseManager4.createDeviceObfuscator(context);
                    id = obfuscator.b(objasstring);
                }
            } catch (Exception ex) {
                // Any failure here, including the settings write, returns the second try's result
                // rather than a generated id.
                id = previousId;
            }
            return id;
        } // synchronized
    }

    /**
     * A random UUID string of 36 chars loses its four hyphens in sanitizeId, leaving 32. Anything
     * over 25 is cut to its first 20, so the id is "tabid" followed by 20 hex chars.
     */
    private static String generateTabId() {
        String tabId = UUID.randomUUID().toString();
        tabId = sanitizeId(tabId, true);
        tabId = "tabid" + (tabId.length() > 25 ? tabId.substring(0, 20) : tabId);
        return tabId;
    }

    /**
     * Collects the packages of activities that accept an "smsto:" or "sms:" URI, joins them with
     * "|" and stores the string via Preferences2. Returns "" when none are found, and null without
     * storing anything after an exception.
     */
    public static String getMessagingApplications(Context context) {
        String packages = null;
        try {
            ArrayList<String> apps = new ArrayList<String>(4);
            List<ResolveInfo> list;
            ResolveInfo ri;
            String pack;
            Uri uri = Uri.parse("smsto:");
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setData(uri);
            // The intent carries data but no action, and the second pass swaps in a fresh intent
            // for the "sms:" scheme.
            for (int i = 0; i < 2; i++) { // simple for loop: check 1st intent on 1st iteration
                if (i == 1) {
                    intent = new Intent();
                    intent.setData(Uri.parse("sms:"));
                }
                list = pm.queryIntentActivities(intent, 0);
                if (list != null && list.size() > 0) {
                    int len = list.size();
                    for (int j = 0; j < len; j++) {
                        ri = list.get(j);
                        if (ri != null && ri.activityInfo != null) {
                            pack = ri.activityInfo.packageName;
                            if (!TextUtils.isEmpty(pack)) {
                                apps.add(pack);
                            }
                        }
                    }
                }
            }
            packages = "";
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                pack = apps.get(i);
                // A name is skipped when the joined string already contains it, which drops
                // packages found by both queries.
                if (!TextUtils.isEmpty(pack) && !packages.contains(pack)) {
                    if (!TextUtils.isEmpty(packages)) {
                        packages += "|";
                    }
                    packages += pack;
                }
            }
            Preferences2.setSmsAppInstalled(context, packages);
        } catch (Exception e) {
            Log.e("SlideITUtil", "Failed checkMessagingApplication " + e.getMessage());
            packages = null;
        }
        return packages;
    }

    /**
     * True when the package manager has info for exactly that package name; a package that is not
     * installed, or any error, gives false.
     */
    public static boolean hasApplicationInfo(Context context, String pack) {
        boolean success = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pack, 0);
            if (info != null) {
                success = true;
            }
        } catch (PackageManager.NameNotFoundException skip) {
        } catch (Exception ex) {
        }
        return success;
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. A child that fails is skipped and the rest are still tried.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.exists()) {
                File[] flist = fileOrDirectory.listFiles();
                for (int i = 0; flist != null && i < flist.length; i++) {
                    try {
                        if (flist[i].isDirectory()) {
                            deleteRecursive(flist[i]);
                        } else {
                            flist[i].delete();
                        }
                    } catch (Exception ex) {
                    }
                }
                fileOrDirectory.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Under the lock, compares the CRC of one entry in this app's own APK with a value computed
     * from ThemeManager.readIdTable and writes the outcome to the keyboard-mode preference. An
     * exception before the first write, such as a missing entry or a table shorter than four
     * values, leaves the preferences unchanged.
     */
    public static void updateKeyboardMode(Context context) {
        synchronized (lock) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                Resources res = context.getResources();
                String apkfilename = ai.sourceDir;
                ZipFile zip = new ZipFile(apkfilename);
                ZipEntry entry = zip.getEntry(LicenseManager2.decodeTextOne());
                long crc = entry.getCrc();

                int[] table = ThemeManager.readIdTable(context);

                // the id table maps to the expected CRC of the APK entry
                long crcmapped = ((long) table[0] * 750000) + ((long) table[1] * 1200) + table[2] + table[3];
                // A match stores LAYOUT_AREA.code; otherwise KBD_MODE_AREA.code is stored and the
                // "kbdmt" time is set or adjusted.
                if (crcmapped == crc) {
                    Preferences2.putInt(context, res.getString(R.string.pref_kbdmode_key), KeyArea.LAYOUT_AREA.code);
                } else {
                    Preferences2.putInt(context, res.getString(R.string.pref_kbdmode_key), KeyArea.KBD_MODE_AREA.code);
                    long enumVal = Preferences2.getLongOrDefault(context, "kbdmt", 0);
                    // When "kbdmt" is unset (0) it is set to two days from now.
                    if (enumVal == 0) {
                        long newtime = System.currentTimeMillis() + (2 * 86400000); // 2 days from now
                        Preferences2.putLong(context, "kbdmt", newtime);
                    } else {
                        long currentTime = System.currentTimeMillis();
                        // A stored time more than four days ahead is reset to twenty days in the
                        // past; past times, and times up to four days ahead, are kept. The day
                        // constants stay within int range, since 20 * 86400000 is 1728000000.
                        if (enumVal >= currentTime && (enumVal - currentTime > (4 * 86400000))) {
                            long newtime = currentTime - (20 * 86400000); // 20 days rewind
                            Preferences2.putLong(context, "kbdmt", newtime);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when the secure default input method setting names a component containing
     * "com.zendezo.slideit"; false when the setting is empty or names another component.
     */
    public static boolean isSlideItDefaultInput(Context context) {
        boolean isDefault = true;
        try {
            String name = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (!TextUtils.isEmpty(name) && name.contains("com.zendezo.slideit")) {
                return isDefault;
            }
            isDefault = false;
        } catch (Exception e) {
        }
        return isDefault;
    }

    public static boolean isEmailAddress(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                int start = text.indexOf("@");
                if (start > 0 && start < text.length() - 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lowercases each char with Character.toLowerCase, which does not depend on the locale; null
     * and empty come back unchanged.
     */
    public static String toLowerCaseChars(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                char[] array = value.toCharArray();
                int len = array.length;
                for (int i = 0; i < len; i++) {
                    array[i] = Character.toLowerCase(array[i]);
                }
                value = new String(array);
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Splits on commas and parses each item. An item that fails to parse stays 0, so "1,x,3" gives
     * {1, 0, 3}, and " 2" with a leading space also fails. Trailing empty items are dropped by
     * split, so "1,2," gives {1, 2}; null or empty input gives null.
     */
    public static int[] parseIntArray(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                String[] items = value.split(",");
                if (items != null && items.length > 0) {
                    int len = items.length;
                    int[] array = new int[len];
                    for (int i = 0; i < len; i++) {
                        try {
                            array[i] = Integer.parseInt(items[i]);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                    return array;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
