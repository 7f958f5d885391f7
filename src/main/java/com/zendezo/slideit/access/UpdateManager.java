/*
 * Keeps update-related state and alarms for the app. Instance methods read and write a private
 * SharedPreferences file holding the saved update response, download path, base URL, version
 * marker, language list, notification id and theme flag. Static methods arm AlarmManager
 * broadcasts to UpdateReceiver: repeating update and notification checks, whose last-run times
 * live in PreferenceStore and decide when an alarm is rebuilt, and a one-shot activation alarm. It
 * also builds download states, verifies a downloaded file's MD5 and shows an alert for a state
 * whose stateOk is false. Most methods swallow exceptions and fall back to a default.
 */
package com.zendezo.slideit.access;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;

public class UpdateManager
{
	private Context context = null; 
	/**
	 * Private preference file behind the instance getters and setters; every instance created for
	 * the same context sees the same values.
	 */
	private SharedPreferences preferences = null;

	public UpdateManager(Context cntx)
	{
		context = cntx;
		preferences = context.getSharedPreferences("com.zendezo.slideit.updates", Context.MODE_PRIVATE); //$NON-NLS-1$
	}

	/**
	 * Request code and flags are fixed, so the same action always yields a matching PendingIntent,
	 * which is what lets cancelAlarm remove an alarm armed earlier.
	 */
	private static PendingIntent buildPendingIntent(Context context, String actionString)
	{
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction(actionString);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		return pendingIntent;
	}

	/**
	 * Sets both last-check times to 2 ms, non-zero but far in the past, so scheduleUpdateChecks
	 * sees an expired interval and rebuilds the alarms to fire 20 s from now.
	 */
	public static synchronized void clearSchedule(Context context)
	{
		try
		{
			PreferenceStore p = new PreferenceStore();
			p.putLong(context, "lastnotification", 2); //$NON-NLS-1$
			p.putLong(context, "lastupdatecheck", 2); //$NON-NLS-1$
			scheduleUpdateChecks(context);
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Arms a one-shot RTC_WAKEUP alarm that broadcasts the activateversion action totalMsToWait
	 * from now; FLAG_CANCEL_CURRENT replaces any pending one.
	 */
	public static void scheduleActivation(Context context, long totalMsToWait, int clientType) 
	{
		try 
		{
			if(clientType > 0)
			{
				// skip scheduling when the current version is already marked
				UpdateManager um = new UpdateManager(context);
				String versionRight = um.getVersionRight();
				if(!TextUtils.isEmpty(versionRight))
				{
					String currentVersion = SlideItUtil.getVersionName(context);
					// markVersionRight stores "demomarket_" plus the version name, so a marker for
					// the running version stops scheduling; with contains, a marker for 1.2.3 also
					// matches version 1.2.
					if(versionRight.contains("demomarket") && versionRight.contains(currentVersion)) //$NON-NLS-1$
					{
						return;
					}
				}
			}

			long toTriggerMs = System.currentTimeMillis() + totalMsToWait;
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context.getApplicationContext(), UpdateReceiver.class);
			intent.setAction("com.zendezo.slideit.activateversion"); //$NON-NLS-1$
			// The extra is added only for a positive client type, the same case in which the
			// marker check runs.
			if(clientType > 0)
				intent.putExtra("zendezo.slideit.clienttype", clientType); //$NON-NLS-1$
			PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, toTriggerMs, pi);
		}
		catch (Exception ex)
		{
			Log.e("UpdatePreference",  "Failed setAlarmActivateFull " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} 	
	}

	private static void cancelAlarm(Context context, PendingIntent pi)
	{
		try
		{
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
		catch (Exception ex)
		{
			Log.e("UpdatePreference",  "Failed cancelAlarmUpdate " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} 
	}

	/**
	 * Inexact repeating alarms may be batched by the system, so the first trigger at whenMs and
	 * each interval are approximate.
	 */
	private static void setRepeatingAlarm(Context context, PendingIntent pi, long whenMs, long intervalMs)
	{
		try
		{
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, whenMs, intervalMs, pi);
		}
		catch (Exception ex)
		{
			Log.e("UpdatePreference",  "Failed setAlarmUpdate " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} 
	}

	/**
	 * Does nothing for a null state or one with stateOk set; otherwise inflates the download alert
	 * layout, hands it the state when its root is a ViewAlertDownload, and shows a cancelable
	 * dialog with only a cancel button.
	 */
	public static void showDownloadAlert(Context context, DownloadState dlState)
	{
		if(dlState == null || dlState.stateOk)
			return;


		try
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.dialog_alert_download, null);
			if(dialogView != null && dialogView instanceof ViewAlertDownload)
			{
				ViewAlertDownload va = (ViewAlertDownload)dialogView;
				va.setContState(dlState);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.textalert_download_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setView(dialogView);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.alert_button_cancel, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		catch (Exception e)
		{
			Log.e("UpdatePreference",  "Failed showAlertDownload " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} 
	}

	/**
	 * A stored time of zero means never scheduled: the alarm starts one interval from now and now
	 * is stored. If more than one interval has passed, e.g. last check 3 days ago with a 2-day
	 * interval, the old alarm is cancelled and a new one fires 20 s from now; otherwise the
	 * existing alarm is left alone.
	 */
	private static void scheduleRepeatingCheck(Context context, String actionString, String lastPrefName, long checkIntervalDefaultMS)
	{
		try
		{
			Context appContext = context.getApplicationContext();
			long currentTimeMs = System.currentTimeMillis();
			PreferenceStore p = new PreferenceStore();
			long lastTimeMs = p.getLong(appContext, lastPrefName, 0);
			if(lastTimeMs == 0)
			{
				//set alarm for one interval from now
				PendingIntent pendingIntent = buildPendingIntent(appContext, actionString);
				setRepeatingAlarm(appContext, pendingIntent, currentTimeMs + checkIntervalDefaultMS, checkIntervalDefaultMS);
				p.putLong(appContext, lastPrefName, currentTimeMs);
			}
			else if(Math.abs(currentTimeMs - lastTimeMs) > checkIntervalDefaultMS)
			{
				//cancel old alarm & set new alarm for 20s from now
				PendingIntent pendingIntent = buildPendingIntent(appContext, actionString);
				cancelAlarm(appContext, pendingIntent);
				setRepeatingAlarm(appContext, pendingIntent, currentTimeMs + 20000, checkIntervalDefaultMS);
			}
		}
		catch(Exception ex)
		{ }
	}

	/**
	 * Streams the file through MD5 in 1 KB chunks and compares the hex digest with md5sum,
	 * ignoring case and surrounding whitespace. Returns false on any failure, including a missing
	 * file, a null md5sum or an empty expected value.
	 */
	public static boolean checkFileMd5(String filepath, String md5sum)
	{
		String hashString = null;
		BigInteger bi = null;
		InputStream is = null;

		try
		{
			is = new FileInputStream(filepath);
			MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			byte[] buffer = new byte[1024];
			int read = 0;
			// read returns -1 at end of file; the > 0 test also stops on a read of 0.
			while((read = is.read(buffer)) > 0)
			{
				md.update(buffer, 0, read);
			}
			byte[] hash = md.digest();
			bi = new BigInteger(1, hash);
			// BigInteger drops leading zeros, so a digest starting with byte 0x0a prints 31 hex
			// digits; padding to 32 lets an expected value with the leading zero match, and the
			// unpadded form is accepted too.
			hashString = bi.toString(16);
			String expected = md5sum.trim();
			if(expected.length() > 0)
			{
				StringBuilder padded = new StringBuilder(hashString);
				while(padded.length() < hash.length * 2)
				{
					padded.insert(0, '0');
				}
				if(expected.equalsIgnoreCase(hashString) || expected.equalsIgnoreCase(padded.toString()))
					return true;
			}
		}
		catch (NoSuchAlgorithmException nse)
		{
		}
		catch (Exception e)
		{			
		}
		finally
		{
			try
			{
				if(is != null)
					is.close();
			}
			catch (Exception e)
			{
			}
		}

		return false;
	}

	/**
	 * On every call the update check is scheduled with a 2-day interval (172800000 ms); the
	 * notification check uses 1 day (86400000 ms) when its preference, default true, is on, and
	 * otherwise its alarm is cancelled. Each part has its own try so a failure in one does not
	 * skip the other.
	 */
	public static synchronized void scheduleUpdateChecks(Context context)
	{
		try
		{
			scheduleRepeatingCheck(context, "com.zendezo.slideit.autoupdate", "lastupdatecheck",  //$NON-NLS-1$ //$NON-NLS-2$
					                                                          172800000L);
		}
		catch(Exception ex)
		{
		}
		try
		{
			boolean checkNotifs = Preferences2.getBoolean2(context, context.getResources().getString(R.string.pref_notificationmsg_key), true);
			if(checkNotifs)
			{
				scheduleRepeatingCheck(context, "com.zendezo.slideit.checknotification", "lastnotification",  //$NON-NLS-1$ //$NON-NLS-2$
					                                                          86400000L);
			}
			else
			{
				Context appContext = context.getApplicationContext();
				cancelAlarm(context, buildPendingIntent(appContext, "com.zendezo.slideit.checknotification")); //$NON-NLS-1$
			}
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Builds an intent with the same component and action as scheduleActivation; extras take no
	 * part in PendingIntent matching, so this cancels the activation alarm whatever client type it
	 * carries.
	 */
	public static void cancelActivateAlarm(Context context)
	{
		try
		{
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context.getApplicationContext(), UpdateReceiver.class);
			intent.setAction("com.zendezo.slideit.activateversion"); //$NON-NLS-1$
			PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
			am.cancel(pi);
		} 
		catch (Exception ex)
		{
		} 	
	}

	/**
	 * Starts from an all-true state and only checks the network; when SlideItUtil reports none,
	 * stateOk and stateInternet are cleared.
	 */
	public static DownloadState createDownloadState(Context context)
	{
		DownloadState dl = new DownloadState();
		if(!SlideItUtil.isNetworkAvailable(context, true))
		{
			dl.stateOk = false;
			dl.stateInternet = false;
		}
		
		return dl;
	}
	
	/**
	 * Reads the secure install-from-unknown-sources setting, treating a missing value as allowed
	 * (default 1); any exception returns false.
	 */
	public static boolean isNonMarketAppsAllowed(Context cntx)
	{
		boolean setting = false;
		try
		{
			int unknownSrc = Settings.Secure.getInt(cntx.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
			if(unknownSrc != 0)
				setting = true;  
		}
		catch(Exception ex)
		{
		}
		return setting;
	}

	/**
	 * With getPreviousDownload, returns the path stored by setDownloadPath (empty if none) without
	 * touching storage, and the storage flags keep their defaults. Otherwise prefers a SlideIT
	 * folder in the app's external files dir, creating it if needed, giving e.g. <external files
	 * dir>/SlideIT/SlideIT.apk, and falls back to SlideIT.apk in the internal files dir when
	 * external storage is unmounted or fails.
	 */
	public DownloadState buildDownloadState(boolean getPreviousDownload)
	{
		DownloadState dl = new DownloadState();
		if(getPreviousDownload)
		{
			dl.filePath = preferences.getString("downloadpath", ""); //$NON-NLS-1$ //$NON-NLS-2$
			dl.fileName = "SlideIT.apk"; //$NON-NLS-1$
			return dl;
		}

		try
		{
			String path = ""; //$NON-NLS-1$
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(state))
			{
				// getExternalFilesDir can return null; the resulting exception is logged and the
				// internal path is used instead.
				File extStorage = context.getExternalFilesDir(null);
				path = extStorage.getPath() + "/SlideIT"; //$NON-NLS-1$
				File f = new File(path);
				if(!f.exists())
				{
					f.mkdir();
				}
				dl.isExternal = true;
				dl.internalStorage = false;
				path = path + "/SlideIT.apk"; //$NON-NLS-1$
				dl.filePath = path;
				dl.fileName = "SlideIT.apk"; //$NON-NLS-1$
				return dl;
			}
		}
		catch(Exception ex)
		{
			Log.e("ServiceUpdate",  "Failed getAppUpdatePath " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try
		{
			File filesDir = context.getFilesDir();
			String path = filesDir.getPath();
			path = path + "/SlideIT.apk"; //$NON-NLS-1$
			dl.isExternal = false;
			dl.internalStorage = true;
			dl.filePath = path;
			dl.fileName = "SlideIT.apk"; //$NON-NLS-1$
		}
		catch (Exception e)
		{
		}
		return dl;
	}

	/**
	 * Empty string when setBaseUrl has never stored a value.
	 */
	public String getBaseUrl()
	{
		String url = ""; //$NON-NLS-1$
		try
		{
			url = preferences.getString("baseurl", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
		}
		return url;
	}

	/**
	 * Stores "demomarket_" plus the current version name, the marker scheduleActivation looks for.
	 */
	public void markVersionRight(int state)
	{
		try
		{
			String rightForVersion = "demomarket_" + SlideItUtil.getVersionName(context); //$NON-NLS-1$
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("versionrgt", rightForVersion); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Persists all six response fields so getSavedUpdateResponse can rebuild them, then stamps
	 * lastupdatecheck in PreferenceStore with now, the value scheduleRepeatingCheck compares
	 * against its 2-day interval. A null argument saves nothing.
	 */
	public void saveUpdateResponse(UpdateInfo data)
	{
		try
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("updateresponse", data.getResponseCode()); //$NON-NLS-1$
			editor.putString("downloadurl", data.getDownloadLink()); //$NON-NLS-1$
			editor.putString("filemd5sum", data.getMd5Sum()); //$NON-NLS-1$
			editor.putString("updatemessage", data.getUpdateMessage()); //$NON-NLS-1$
			editor.putString("versionname", data.getVersionNumber()); //$NON-NLS-1$
			editor.putString("updatepriority", data.getPriority()); //$NON-NLS-1$
			editor.commit();
			
			PreferenceStore p = new PreferenceStore();
			p.putLong(context, "lastupdatecheck", System.currentTimeMillis()); //$NON-NLS-1$
		}
		catch (Exception e)
		{
		}
	}

	public void setDownloadPath(String pathfile)
	{
		try
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("downloadpath", pathfile); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Joins the entries with commas in iteration order, e.g. {en, de} becomes "en,de"; a null or
	 * empty set stores an empty string, which getLanguageCheck reads back as null. A non-String
	 * element makes the cast fail and nothing is saved.
	 */
	public void saveLanguageCheck(HashSet aiTypes)
	{
		try
		{
			String langList = ""; //$NON-NLS-1$
			if(aiTypes != null && aiTypes.size() > 0)
			{
				boolean isFirst = true;
				Iterator it = aiTypes.iterator();
				while(it.hasNext())
				{
					if(!isFirst)
						langList += ","; //$NON-NLS-1$
					String s = (String)it.next();
					langList = langList + s;
					isFirst = false;
				}
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("aitypelangcheck", langList); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Empty when markVersionRight has never run.
	 */
	public String getVersionRight()
	{
		String versionRight = ""; //$NON-NLS-1$
		try
		{
			versionRight = preferences.getString("versionrgt", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
		}
		return versionRight;
		
	}
	
	public void setNotificationId(int id)
	{
		try
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("notificationid", id); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}
	
	public void setBaseUrl(String url)
	{
		try
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("baseurl", url); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}
	
	public void setThemeCustom(boolean flag)
	{
		try
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("themecustom", flag); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns the version name stored by saveTutorialFeatures, or empty if it has never run.
	 */
	public String getTutorialFeatures()
	{
		String features = ""; //$NON-NLS-1$
		try
		{
			features = preferences.getString("tutorialfeatures", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
		}
		return features;
	}

	public void saveTutorialFeatures()
	{
		try
		{
			String version = SlideItUtil.getVersionName(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("tutorialfeatures", version); //$NON-NLS-1$
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Defaults to true when never set; false comes back only after setThemeCustom(false) or when
	 * reading throws.
	 */
	public boolean isThemeCustom()
	{
		boolean flag = false;
		try
		{
			flag = preferences.getBoolean("themecustom", true); //$NON-NLS-1$
		}
		catch (Exception e)
		{
		}
		return flag;
	}

	public int getNotificationId()
	{
		int id = 0;
		try
		{
			id = preferences.getInt("notificationid", 0); //$NON-NLS-1$
		}
		catch (Exception e)
		{
		}
		return id;
	}

	/**
	 * Reverses saveLanguageCheck: a missing or empty value yields null, otherwise the
	 * comma-separated tokens become a set, so "en,de" gives {en, de}.
	 */
	public HashSet getLanguageCheck()
	{
		HashSet st = null;
		try
		{

			String langList = preferences.getString("aitypelangcheck", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if(TextUtils.isEmpty(langList))
				return null;
			String tokens[] = langList.split(","); //$NON-NLS-1$
			if(tokens == null || tokens.length <= 0)
				return null;
			int len = tokens.length;
			st = new HashSet(len);
			for(int i=0; i < len; i++)
			{
				st.add(tokens[i]);
			}
			return st;
		}
		catch (Exception e)
		{
			return st;
		}
	}
	
	/**
	 * With nothing saved, the code defaults to "0", priority to "1" and the other fields to null;
	 * unlike most methods here, exceptions are not caught.
	 */
	public UpdateInfo getSavedUpdateResponse()
	{
		String code = preferences.getString("updateresponse", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		String downloadUrl = preferences.getString("downloadurl", null); //$NON-NLS-1$
		String md5Sum = preferences.getString("filemd5sum", null); //$NON-NLS-1$
		String update = preferences.getString("updatemessage", null); //$NON-NLS-1$
		String version = preferences.getString("versionname", null); //$NON-NLS-1$
		String priority = preferences.getString("updatepriority", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		UpdateInfo resp = new UpdateInfo(code, downloadUrl, md5Sum, update, version, priority);
		return resp;
	}
}
