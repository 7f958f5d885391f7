/*
 * Runs as a started service that installs, checks and removes language dictionaries taken from
 * separate pack apps through their content providers. onStart turns each intent action into a
 * message for InstallHandler, which runs on a background HandlerThread; while busy is set, later
 * messages wait in messageQueue instead. Installing copies the pack's data file into the app's
 * databases directory and reloads the engine when that language is current. For right-to-left
 * languages it also copies a font and opens their settings. A timeout message is posted at
 * creation and cleared by releaseTimeout, which then hands the service to ComponentReceiver.
 */
package com.zendezo.slideit;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.language.DictionaryLoader;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.ZipDictionary;
import com.zendezo.slideit.preference.PrefLanguage;
import com.zendezo.slideit.preference.PrefRightLang;
import com.zendezo.slideit.preference.PrefSymbolsLayouts;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LanguagePackInstall extends Service
{
	private final String logTag = 					"LanguagePackInstall";
	
	/**
	 * Prefixed to a pack's package name to form its provider URI, so each pack is reached through
	 * an authority equal to its package name.
	 */
	private final String contentScheme = 			"content://";
	private final String dataPath = 				"data";
	
	/**
	 * Message codes for InstallHandler: install, scan installed packs, uninstall, refresh AI type
	 * packs, and the timeout posted in onCreate.
	 */
	private final int messageInstall =				1;
	private final int messageCheckInstall = 		2;
	private final int messageUninstall = 			3;
	private final int messageAiType = 				4;
	private final int messageTimeout = 				5;
	
	private HandlerThread handlerThread;
	private Looper looper;
	
	/**
	 * Holds messages that arrived while busy was true; they are kept here instead of being sent to
	 * the handler.
	 */
	Queue messageQueue = null;
	boolean busy = false;
	InstallHandler handler;
	
	/**
	 * Overwritten from the extras of each onStart and read when an install actually runs, so a
	 * later intent changes how an already queued install behaves.
	 */
	private boolean alertUser = false;
	boolean restoreMode = false;
	/**
	 * Short language code kept from a restore-mode install intent, used later by
	 * activatePendingLanguage.
	 */
	String pendingPack = null;
	
	private AiTypeLanguageManager aiTypeHelper = null;
	/**
	 * Guards initAiType against re-entry while updateLanguagePacks runs.
	 */
	private boolean aiTypeInitializing = false;
	
	/**
	 * Taken from the aitypelanguage intent and handed to AiTypeLanguageManager; null when the
	 * extra is missing or is not a Messenger.
	 */
	private Messenger callbackMessenger = null;
	
	public LanguagePackInstall()
    {
       
    }
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // All install work runs on this background-priority thread, keeping file copies and the
        // engine-lock waits off the main thread.
        handlerThread = new HandlerThread("LanguagePackInstallThread",Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new InstallHandler(this, looper);
        
		aiTypeInitializing = false;
		
		// 10 min timeout for the service
		handler.sendEmptyMessageDelayed(messageTimeout, 600000);
		
		messageQueue = new LinkedList();
		busy = false;
    }
	
    @Override
	public void onDestroy()
	{
		try
		{
			// Clears the Preferences2 instance, as installLanguagePack does before it reads
			// languageCurrent.
			Preferences2.reset();
			
			if (handler != null)
			{
				// Quitting the looper ends the HandlerThread; without it the thread would outlive
				// the service.
				Looper looper = handler.getLooper();
				if (looper != null)
					looper.quit();
			}
			
		}catch(Exception ex) {}
		
		super.onDestroy();
	}
	
    @Override
	public void onStart (Intent intent, int startId)
	{
		super.onStart(intent, startId);
		
		try
		{
			// Read in a separate try so a null intent leaves both flags unchanged; the next block
			// then fails on getAction, logs and stops the service.
			alertUser = intent.getBooleanExtra("language.install.alert", false);
			restoreMode = intent.getBooleanExtra("language.install.restore", false);
			
		}catch(Exception ex)
		{
			
		}
		
		try
		{
			String action = intent.getAction();
			Message msg = null;
			
			if ("actioninstall".equals(action))
			{		
				String packageKey = intent.getStringExtra("packagekey");
				// In restore mode the extra is a short code such as "fra", kept in pendingPack and
				// expanded to a full package name; otherwise it is a package URI string whose
				// "package:" prefix is stripped.
				if (restoreMode)
				{
					pendingPack = packageKey;
					packageKey = buildPackageName(packageKey);
				}else
					packageKey = packageKey.replace("package:", ""); 
				
				Uri packageUri = Uri.parse(contentScheme + packageKey);
				// arg1 carries the replace flag to the handler: 1 to replace, 0 otherwise.
				boolean replace = intent.getBooleanExtra("language.install.replace", false);		
				
				msg = handler.obtainMessage(messageInstall);
				msg.obj = packageUri;
				if (replace) msg.arg1 = 1;
				else msg.arg1 = 0;
				
				// One message is in flight at a time: the first sets busy and is sent, later ones
				// wait in messageQueue.
				if (busy)
					messageQueue.add(msg);
				else
				{
					busy = true;
					handler.sendMessage(msg);
				}
				
			}else if ("actioncheckinstall".equals(action))
			{
				msg = handler.obtainMessage(messageCheckInstall);
				
				if (busy)
					messageQueue.add(msg);
				else
				{
					busy = true;
					handler.sendMessage(msg);
				}
				
			}else if ("uninstalllanguage".equals(action))
			{
				String packageKey = intent.getStringExtra("packagekey");
				packageKey = packageKey.replace("package:", ""); 
				msg = handler.obtainMessage(messageUninstall);
				msg.obj = packageKey;
				
				if (busy)
					messageQueue.add(msg);
				else
				{
					busy = true;
					handler.sendMessage(msg);
				}
			
			}else if ("aitypelanguage".equals(action))
			{
				// trying to extract messenger object
				try
				{
					// Stored before the message is queued, so a later aitypelanguage intent
					// overwrites it even while this message still waits.
					Parcelable callBackObj = intent.getParcelableExtra("zendezo.slideit.callbackmessenger");
					if (callBackObj != null && (callBackObj instanceof Messenger))
						callbackMessenger = (Messenger)callBackObj;
					else
						callbackMessenger = null;
						
				}catch(Exception ex) { }
				msg = handler.obtainMessage(messageAiType);
				if (busy)
					messageQueue.add(msg);
				else
				{
					busy = true;
					handler.sendMessage(msg);
				}
			}
			
		}catch(Exception ex)
		{
			Log.e(logTag,"Failed on onStart " + ex.getMessage());
			stopSelf();
		}
	}
    
    final void initAiType()
	{
		try
		{
			if (aiTypeInitializing) return;
			
			Preferences2 preferences = Preferences2.getOrCreate(this);
			// AI type packs are refreshed only when aiTypeUse is set; errors are swallowed and the
			// guard flag is cleared in finally either way.
			if (preferences.aiTypeUse)
			{
				aiTypeInitializing = true;
				
				// AI type connector
				aiTypeHelper = new AiTypeLanguageManager(getApplicationContext(), callbackMessenger);
				aiTypeHelper.updateLanguagePacks();
			}
			
		}catch(Exception ex) { }
		finally
		{
			aiTypeInitializing = false;
		}
	}
	
	/**
	 * Strips the package prefix, the word pack and every dot, e.g. the name built by
	 * buildPackageName("fra") reduces to "fra"; null or empty input gives an empty string.
	 */
	public static String extractLanguageCode(String packageName)
	{
		if (TextUtils.isEmpty(packageName)) return "";
		
		String langCode = packageName.replace("com.zendezo.language", "");
		langCode = langCode.replace("pack", "");
		langCode = langCode.replace(".", "");
		return langCode;
	}
	
	private void installFont(Uri packageURI)
	{
		ParcelFileDescriptor pfd = null;
		// The pack serves its font under the font path; the type it reports is used as the output
		// file name and must start with "font".
		Uri packUri = Uri.withAppendedPath(packageURI, "font");
		
		try
		{
			ContentResolver cr = getContentResolver();
			String fontName = cr.getType(packUri);
			
			if (TextUtils.isEmpty(fontName) || !fontName.startsWith("font"))
				return;
		
			pfd = cr.openFileDescriptor(packUri, "");
			if (pfd == null)
			{
				Log.e(logTag,"Failed open ParcelFileDescriptor");
				return;
			}

			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			if (fis == null)
				return;
			
			File fontsDir = getDir("fonts", 0);
			String outputPath = fontsDir.getPath() + "/" +  fontName;	
			// Comparing canonical paths refuses any name, such as one containing ../, that
			// resolves outside the fonts directory.
			String fontsBase = fontsDir.getCanonicalPath() + File.separator;
			if (!new File(outputPath).getCanonicalPath().startsWith(fontsBase))
			{
				Log.e(logTag,"Invalid font file name " + fontName);
				return;
			}
			// The pack's copy is deleted through the provider only after the copy succeeded.
			if (SlideItUtil.copyStreamToFile(fis, outputPath))
				cr.delete(packUri, null, null);
				
		}catch(FileNotFoundException ex)
		{	
			Log.e(logTag,"Failed install language package " + ex.getMessage());
			
		}catch(Exception ex)
		{
			Log.e(logTag,"Failed install language package " + ex.getMessage());
			
		}finally
		{
			if (pfd != null)
			{
				try
				{
					pfd.close();
					
				}catch(Exception ex) {}
			}
		}
	}
	
	/**
	 * Synchronized on the service, so it never overlaps uninstallLanguage or another install on
	 * this instance.
	 */
	synchronized void installLanguagePack(Uri packageURI, boolean forceReset)
    {	
        // The requested path is data_2, followed by "_" and the app's version name when that name
        // is non-empty.
        String fileName = "data_2";
        String appVersion = SlideItUtil.getVersionName(this);		
        if (!TextUtils.isEmpty(appVersion))
        	fileName += "_" + appVersion;
        Uri packUri = null;
        ContentResolver cr;
        ParcelFileDescriptor pfd = null;
        boolean resetEngine = false;
        String isoCode3 = "";
        
        try
        {
        	packUri = Uri.withAppendedPath(packageURI, fileName);
        	cr = getContentResolver();
        	pfd = cr.openFileDescriptor(packUri, "");
        	
        }catch(FileNotFoundException ex)
        {	
        	Log.e(logTag,"Failed install language package " + ex.getMessage());
        	return;
        	
        }catch(Exception ex)
        {
        	Log.e(logTag,"Failed install language package " + ex.getMessage());
        	return;
        }
      
        try
        {
        	if (pfd == null)
        	{
        		Log.e(logTag,"Failed open ParcelFileDescriptor");
        		return;
        	}
        	
        	FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
        
        	// The provider reports the language through getType; its first three characters become
        	// the code, which must be one SlideItUtil.containsLanguage accepts or nothing is
        	// copied.
        	String langCode = cr.getType(packUri);
        	if (!TextUtils.isEmpty(langCode))
        	{
        		isoCode3 = langCode.substring(0, 3);
        		if (!SlideItUtil.containsLanguage(isoCode3))
        			return;
        		
        		String fileBaseName = isoCode3 + ".dat";
        		// The dictionary is written as <code>.dat into the directory returned by
        		// getDir("databases").
        		String outputPath = getDir("databases", 0).getPath() + "/" +  fileBaseName;
        		
        		// the engine is reloaded only if this language is the current one
        		boolean bResult = false;
        		try
            	{
                	// An engine reload is considered only when a database for this language
                	// already exists and it is the current language.
                	if (LanguageRepository.hasDatabase(this, isoCode3))
                	{
                		Preferences2.reset();
                		Preferences2 preferences = Preferences2.getOrCreate(this);
                		String langCurrent = preferences.languageCurrent;
                	
                		if (!TextUtils.isEmpty(langCurrent) && langCurrent.equals(isoCode3))
                			bResult = true;
                	}
                	
            	}catch(Exception ex) {}; // ignore      	
        		
        		// When the engine stays locked after the waits, or any engine task is running, the
        		// install is abandoned before copying.
        		if (bResult && !DictionaryLoader.isNotReady())
        		{
        			int loopCount = 8; // 40 sec max
        			while ((IEngineLib.isEngineLock()) && loopCount > 0)
        			{
        				loopCount--;
        				
        				try {Thread.sleep(5000); }
        				catch(Exception ex) {}
        			}
        		
        			if (IEngineLib.isEngineLock() || EngineTask.isAnyRunning()) return;
        		}
        		
        		if (SlideItUtil.copyStreamToFile(fis, outputPath))
        		{
        			// success
        			resetEngine = bResult; 
        			// The engine is re-initialised only for the current language and only while
        			// the dictionary loader is ready; runIfIdle leaves the decision to start to
        			// the task.
        			if (resetEngine && !DictionaryLoader.isNotReady())
        			{
        				EngineTask task = EngineTask.create(this, null,
        						EngineAction.INIT_ENGINE, isoCode3, false, 0, EngineMode.MODE_FIRST_LOAD_LANGUAGE);
        				task.runIfIdle();
        			}
        			
        			// Registers the new language with LanguageManager as one in use.
        			LanguageManager language = new LanguageManager();
            		language.addUsingLanguage(this, isoCode3);
            		
            		// notify the user
            		if (!TextUtils.isEmpty(isoCode3) && !LanguageManager.isRightToLeft(isoCode3))
            		{
            			if (alertUser)
            			{	
            				try
            				{	
            					String languageFullName = SlideItUtil.getLanguageName(isoCode3);
            					Resources resMenu = getResources();
            					String strTitle = resMenu.getString(R.string.notify_langpackinstall_title);
            					String strMessage = resMenu.getString(R.string.notify_langpackinstall_msg);
            					strMessage = String.format(strMessage, languageFullName);
                      
            					// open the language settings
            					Intent modifyIntent = new Intent(this, PrefLanguage.class);
            					modifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
            					// for every install, updating its extras each time.
            					PendingIntent intentResult = PendingIntent.getActivity(this, 0, modifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);                  
            					SlideItUtil.showNotification(getApplicationContext(), intentResult, 5023, R.drawable.slideit_notification, strTitle, strMessage);
            	
            				}catch(Exception ex) {}
            			}           					
            		}
            		
            		// delete package
            		cr.delete(packageURI, null, null);
            		
            		// Restore-mode installs confirm with the import popup.
            		if (restoreMode)
            			showImportSuccess(isoCode3);
        		}
        	}
        	
        }catch(Exception ex)
        {
        	Log.e(logTag,"Failed install language package " + ex.getMessage());  	   	
        }
        finally
        {
        	// Runs after every exit of the try, including its early returns, so the right-to-left
        	// steps happen whenever a code was read, even if no copy was made.
        	try
        	{
        		if (pfd != null)
        			pfd.close();
        		
        		if (!TextUtils.isEmpty(isoCode3) && LanguageManager.isRightToLeft(isoCode3))
            	{
        			// In restore mode symbol layouts and fonts are left unchanged.
        			if (!restoreMode)
        			{
        				PrefSymbolsLayouts.addLanguageSymbol(this, isoCode3);
        				installFont(packageURI);
        			}
        			
            		// Opens the right-to-left settings, passing the language code as the extra.
            		if (alertUser)
            		{
        				// pass the language code to the right-to-left settings
        				Intent msgIntent = new Intent(this, PrefRightLang.class);
        				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				msgIntent.putExtra("com.zendezo.slideit.popupextraparam", isoCode3);            				
        				startActivity(msgIntent);
            		}
            	}
        		
        	}catch(Exception ex) {}
        }
    }
	
	/**
	 * Second step of a restore: unpacks pendingPack's dictionary with ZipDictionary, reloads the
	 * engine when that code is the current language, using the same 8 × 5 s wait as
	 * installLanguagePack, then shows the import popup. Needs pendingPack set by a restore-mode
	 * install intent.
	 */
	final void activatePendingLanguage()
	{
		boolean resetEngine = false;
		
		try
		{
			ZipDictionary.extractDictionary(this, pendingPack);
			
			try
        	{
				Preferences2.reset();
            	Preferences2 preferences = Preferences2.getOrCreate(this);
            	String langCurrent = preferences.languageCurrent;
            	if (!TextUtils.isEmpty(langCurrent) && langCurrent.equals(pendingPack))
            		resetEngine = true;
        	
            	}catch(Exception ex) {};  // ignore    
		
			// wait for the engine to be unlocked
			if (resetEngine && !DictionaryLoader.isNotReady())
			{
				int loopCount = 8; // 40 sec
				while ((IEngineLib.isEngineLock()) && loopCount > 0)
				{
					loopCount--;
				
					try {Thread.sleep(5000); }
					catch(Exception ex) {}
				}
			
				// Returns without the popup when the engine stays locked or a task is running.
				if (IEngineLib.isEngineLock() || EngineTask.isAnyRunning()) return;
			}
			
			if (resetEngine && !DictionaryLoader.isNotReady())
			{
				EngineTask task = EngineTask.create(this, null,
						EngineAction.INIT_ENGINE, pendingPack, false, 0, EngineMode.MODE_FIRST_LOAD_LANGUAGE);
				task.runIfIdle();
			}
			
			showImportSuccess(pendingPack);
			
		}catch(Exception ex)
		{
			Log.e(logTag,"Failed activatePendingLanguage " + pendingPack + " " + ex.getMessage());
		}
	}
	
	/**
	 * dbLanguages holds Integer indexes into LanguageTables.isoCodes3, e.g. an index whose entry
	 * is "fra" matches "fra". An empty code or any error counts as installed, so the caller skips
	 * that pack; a null list counts as not installed.
	 */
	private boolean isLanguageInstalled(String langCode, ArrayList dbLanguages)
	{
		try
		{
			if (dbLanguages == null) return false;
			if (!TextUtils.isEmpty(langCode))
			{
				int langCount = dbLanguages.size();
				for (int i = 0; i < langCount; i++)
				{
					int languageIndex = (Integer)dbLanguages.get(i);
					if (LanguageTables.isoCodes3[languageIndex].equals(langCode))
						return true;			
				}
				
				return false;
			
			}else
				return true;
			
		}catch(Exception ex)
		{
			Log.e(logTag,"Failed isLanguageInstall " + ex.getMessage());
			return true;
		}
	}
	
	/**
	 * Scans installed packages whose names contain the pack prefix, reduces each to a code and
	 * installs the pack when no database lists that code. Installs run one after another on the
	 * calling thread.
	 */
	final void checkInstalledPackages()
	{
		try
		{
			ArrayList dbLanguages = SlideItUtil.listDatabaseLanguages(this);
			PackageManager pm = getPackageManager();	
			
			if (pm == null) return;
			
			// GET_PROVIDERS fills provider info into each returned PackageInfo.
			List packList = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);	
			if (packList == null) return;
			
			int packListCount = packList.size();
			for (int i = 0; i < packListCount; i++)
			{
				PackageInfo pi = (PackageInfo)packList.get(i);
				if (pi == null)	continue;
				
				String packageName = pi.packageName;
				if (packageName != null && packageName.contains("com.zendezo.language"))
				{
					String langCode = extractLanguageCode(packageName);
					// Only names that reduce to exactly three characters are treated as packs.
					if (!TextUtils.isEmpty(langCode) && langCode.length() == 3)
					{
						if (!isLanguageInstalled(langCode, dbLanguages))
							installLanguagePack(Uri.parse(contentScheme + packageName), false);
					}
				}
			}
			
		}catch(Exception ex)
		{
			Log.e(logTag,"Failed checkInstallLanguage " + ex.getMessage());
		}
	}
	
	/**
	 * Inverse of extractLanguageCode: the short code sits between the prefix and ".pack".
	 */
	public static String buildPackageName(String langShortCode)
	{
		return ("com.zendezo.language." + langShortCode + ".pack");
	}
	
	private void showImportSuccess(String langCode)
	{
		try
		{
			Resources r = getResources();
			String title = r.getString(R.string.import_view_title);
			String message = r.getString(R.string.importdictionary_success);
			String langFullName = SlideItUtil.getLanguageName(langCode);
			message = String.format(message, langFullName);
			SlideItUtil.showPopupAlert(this, R.layout.viewalert_popup, title, message);
			
		}catch(Exception ex) {}
	}
	
	/**
	 * Removes the pending timeout first so it cannot fire later, then always passes the service to
	 * ComponentReceiver.stopServiceAndRelease, even if removal threw.
	 */
	final void releaseTimeout()
	{
		try
		{
			if (handler != null)
				handler.removeMessages(messageTimeout);
			
		}catch(Exception ex) {}
		finally
		{
			ComponentReceiver.stopServiceAndRelease(this);
		}
	}
	
	/**
	 * Starts the popup from the application context, which needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP
	 * removes activities above an existing popup in that task. Title and message extras are added
	 * only when their strings are non-empty.
	 */
	public static void showUninstallDialog(Context context, int strTitle, int strMsg)
	{
		try
		{
			Context appContext = context.getApplicationContext();
			Resources resMenu = context.getResources();
			String title = resMenu.getString(strTitle);
			String message = resMenu.getString(strMsg);
			
			Intent intent = new Intent(appContext, ActivityPopupAlert.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.zendezo.slideit.popupview", R.layout.view_uninstalldemo);
			if (!TextUtils.isEmpty(title))
				intent.putExtra("com.zendezo.slideit.popuptitle", title);
			if (!TextUtils.isEmpty(message))
				intent.putExtra("com.zendezo.slideit.popupmsg", message);
				
			appContext.startActivity(intent);
		
		}catch(Exception ex)
		{
			Log.e("LanguagePackInstall","Failed showUninstallDialog " + ex.getMessage());
		}
	}
	
	final synchronized void uninstallLanguage(String packageName)
	{
		try
		{
			String langCode = extractLanguageCode(packageName);
			// English and any code in DefaultConfig.defaultKeyboardLanguages are never removed;
			// other names must reduce to exactly three letters.
			if (TextUtils.isEmpty(langCode) || langCode.length() != 3 || langCode.equals("eng"))
				return;
			
			if (DefaultConfig.defaultKeyboardLanguages != null)
			{
				int defaultCount = DefaultConfig.defaultKeyboardLanguages.length;
				for (int i = 0; i < defaultCount; i++)
				{
					if (langCode.equals(DefaultConfig.defaultKeyboardLanguages[i]))
						return;
				}
			}
			
			File dbPath = getDir("databases", 0);
			String fileBaseName = langCode + ".dat";
			String outputPath = dbPath.getPath() + "/" +  fileBaseName;
			File outputDat = new File(outputPath);
			// Uninstalling means deleting the <code>.dat file; nothing else is changed here.
			if (outputDat != null && outputDat.exists())
				outputDat.delete();
			
		}catch(Exception ex)
		{
			Log.e(logTag,"Failed uninstallLanguage " + packageName + " "+ ex.getMessage());
		}
	}
}
