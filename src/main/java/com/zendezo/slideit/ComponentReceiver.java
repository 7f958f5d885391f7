/*
 * Reacts to package install and uninstall broadcasts by starting background work or user-facing
 * screens. When a language pack is installed, it decides whether the pack replaces an existing
 * dictionary. It then either shows a confirmation popup or starts LanguagePackInstall under a wake
 * lock. When a language pack is uninstalled, it backs up that dictionary and opens the removal
 * screen. Other packages lead to a component check through ServiceUpdate, and on uninstall their
 * theme directory is deleted first. One static wake lock is shared by startServiceWithWakeLock and
 * stopServiceAndRelease; the stop call releases it early, and otherwise its timeout ends it.
 */
package com.zendezo.slideit;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.language.DictionaryState;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PrefRemoveDictionary;
import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.theme.ThemePackInstall;
import com.zendezo.slideit.vt.lite.R;

/**
 * Handles package add and remove broadcasts. Language packs (data containing "com.zendezo.language")
 * go through install, replace or remove; other packages trigger a component check, except this
 * app's own two package names.
 */
public class ComponentReceiver extends BroadcastReceiver {

	// Wake lock
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Guards both the creation and the release of wakeLock, so a start and a stop on different
	 * threads cannot interleave.
	 */
	private static final Object wakeLockLock = new Object();
	
	/**
	 * Stops the given service, if any, and releases the shared wake lock. The finally block sets
	 * the field to null even when release throws, so the next start builds a fresh lock. All
	 * errors are swallowed.
	 */
	public static void stopServiceAndRelease(final Service service) {
		synchronized (wakeLockLock) {
			try {
				if (service != null) { service.stopSelf(); }
		        if (wakeLock != null) { wakeLock.release(); }
			} catch (Exception e) { } 
			finally {
				wakeLock = null;
			}
		}		
	}
	
	/**
	 * Creates the partial wake lock only when none exists, then acquires it and starts the service
	 * inside the same lock. A concurrent stopServiceAndRelease therefore cannot release between
	 * the acquire and the start.
	 */
	public static void startServiceWithWakeLock(final Context context, final Intent intent) {
		try {
	        synchronized (wakeLockLock) {
	            if (wakeLock == null) {
	                final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ComponentReceiver");
	                // Not reference counted, so repeated acquires do not stack and a single
	                // release frees the lock however many starts happened.
	                wakeLock.setReferenceCounted(false);
	            }
	            // 15 * 60 * 1000 = 900000 ms; after that the lock frees itself even if
	            // stopServiceAndRelease is never called.
	            wakeLock.acquire(15 * 60 * 1000L);
	            context.startService(intent);
	        }
		} catch (Exception e) { }
	}
	
	/**
	 * Passes the package name only when it is non-empty. Uses ServiceUpdate's own wake-lock
	 * starter with 55000L, not the starter in this class.
	 */
	public static void startComponentCheck(Context context, String checkPackageName) {
		try {
	        final Intent startIntent = new Intent(context, ServiceUpdate.class);
	        startIntent.setAction("zendezo.slideit.checkcomponents");
			if (!TextUtils.isEmpty(checkPackageName)) {
				startIntent.putExtra("zendezo.slideit.packagename", checkPackageName);
			}
	        ServiceUpdate.startServiceWithWakeLock(context, startIntent, 55000L);		
		} catch (Exception e) { }
	}
	
    @Override
	public void onReceive(final Context context, final Intent intent) {
		try {
	        final String action = intent.getAction();
	        // A null or empty action matches neither branch and is ignored.
	        if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.PACKAGE_ADDED")) {
	        	// Package ADDED
	            // A check for language packs?
	            final String data = intent.getDataString();
	            // Non-language packages: a null or empty data string ends here with no work.
	            // Otherwise the package: scheme is stripped, for example
	            // package:com.zendezo.slideit gives com.zendezo.slideit, which is then skipped as
	            // this app's own package.
	            if (TextUtils.isEmpty(data) || !data.contains("com.zendezo.language")) {
	            	if (!TextUtils.isEmpty(data)) {
	            		try {
	            			final String packageName = data.replace("package:","");
	            			if (!packageName.equals("com.zendezo.slideit") && !packageName.equals("com.zendezo.slideit.vt.lite")) {
	            				// Start component check
	    		            	startComponentCheck(context, packageName);
	                		}
	            		} catch (Exception e) { }
	            	}
	                return;
	            }
	            // Is the package added as replacing? 
	            boolean isUpgraded = false;
	            // With no REPLACING extra, the install starts out treated as new.
	            if (intent.hasExtra("android.intent.extra.REPLACING")) {
	            	isUpgraded = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
	            }
	            // An empty language code or any exception here leaves the pack treated as a new
	            // install.
	            if (!isUpgraded) {
	            	try{
            			// Treat as replacement when a dictionary for this language already exists
            			final String langCode = LanguagePackInstall.extractLanguageCode(data.replace("package:", ""));
            			if (!TextUtils.isEmpty(langCode)) {
            				isUpgraded = (LanguageRepository.getDictionaryState(context, langCode) == DictionaryState.DICTIONARY_EXISTS);
            			}
	            	} catch (Exception e) { }
	            }
	            if (isUpgraded) {
	            	// Asks user if language pack should replace old one
	            	final Resources r = context.getResources();
	            	String msg = r.getString(R.string.alert_replacelang_title);
	            	String msgDetail = r.getString(R.string.alert_replacelang_msg);
	            	// If the name lookup or formatting throws, the popup shows the unformatted
	            	// strings; an empty or null name is formatted as an empty string.
	            	try {
            			// fill in the language name placeholder
            			final String langCode = LanguagePackInstall.extractLanguageCode(data.replace("package:", ""));
            			String languageName = SlideItUtil.getLanguageName(langCode);
            			languageName = TextUtils.isEmpty(languageName) ? "" : languageName;
            			msg = String.format(msg, new Object[] {languageName});
            			msgDetail = String.format(msgDetail, new Object[] {languageName});
	            	} catch (Exception e) { }
	            	
	            	// Show Replace language alert
	        		final Intent i = new Intent(context, ActivityPopupAlert.class);
	        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        		i.putExtra("com.zendezo.slideit.popupview", R.layout.view_replacelangpack);
	        		i.putExtra("com.zendezo.slideit.popuptitle", msg);
	        		i.putExtra("com.zendezo.slideit.popupmsg", msgDetail);
	        		// The raw data string, package: prefix included, goes along as the popup's
	        		// extra parameter.
	        		i.putExtra("com.zendezo.slideit.popupextraparam", data);
	                // The activity is started from a non-activity context, which is why
	                // FLAG_ACTIVITY_NEW_TASK is set above.
	                context.getApplicationContext().startActivity(i);
	            } else {
	            	// Install new language pack
	            	final Intent startIntent = new Intent(context, LanguagePackInstall.class);
	            	// A fresh install passes the raw data string as the package key, with the
	            	// install alert on and replace off.
	            	startIntent.putExtra("packagekey", data);
	            	startIntent.putExtra("language.install.alert", true);
	            	startIntent.putExtra("language.install.replace", false);
	            	startIntent.setAction("actioninstall");
	            	startServiceWithWakeLock(context, startIntent);
	            }
	        } else if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.PACKAGE_REMOVED")) {
	        	// Package REMOVED
	        	final String data = intent.getDataString();
	        	// When REPLACING is true, neither branch below does any work: the language branch
	        	// needs it false, and so does the check in the else branch.
	        	boolean isUpgraded = false;
	        	if (intent.hasExtra("android.intent.extra.REPLACING")) {
	            	isUpgraded = intent.getBooleanExtra("android.intent.extra.REPLACING", true);
	            }
	            // Is a language pack being removed?
	            if (!TextUtils.isEmpty(data) && data.contains("com.zendezo.language") && !isUpgraded) {
	            	try{
		            	final String langCode = LanguagePackInstall.extractLanguageCode(data.replace("package:", ""));
	            		// Runs only for a known language that still has a database, and never for
	            		// "eng". The database is backed up and renamed before the unused pack is
	            		// removed and the removal screen opens.
	            		if (SlideItUtil.containsLanguage(langCode) && LanguageRepository.hasDatabase(context, langCode) && !langCode.equals("eng")) {
	            			PrefRemoveDictionary.backupAndRenameDatabase(context, langCode);
	    	            	AiTypeLanguageManager.removeUnusedLanguagePack(context, langCode);
	            			// Open dictionary removal for the uninstalled language pack
	        	            final Intent intentRemoveJar = new Intent(context.getApplicationContext(), PrefRemoveDictionary.class);
	        	            intentRemoveJar.setAction("com.zendezo.slideit.action.removelangpack");
	        	            intentRemoveJar.putExtra("slideit.langcode", langCode);
	        	            intentRemoveJar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	            context.startActivity(intentRemoveJar);
	            		}
	            	} catch (Exception e) { }
	            } else {
	            	// Uninstalled packages other than this app's own have their theme directory
	            	// deleted before the component check starts.
	            	final String packageName = data.replace("package:", "");
	            	if (!(packageName.equals("com.zendezo.slideit") || packageName.equals("com.zendezo.slideit.vt.lite")) && !isUpgraded) {
		                // Remove old theme dir when uninstalled
		            	ThemePackInstall.deleteThemeDir(context.getApplicationContext(), packageName, true);
	            		// Start component check
		            	startComponentCheck(context, packageName);
	            	}
	            }
	        }
		} catch (Exception e) { }
    }
}
