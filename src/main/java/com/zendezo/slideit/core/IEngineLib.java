package com.zendezo.slideit.core;

import android.content.Context;
import android.util.Log;

/**
 * Static bridge to the native engine. Each do* wrapper skips the native call while the engine lock
 * is set and returns null, false, -1 or "" instead. Callers must treat a null DataOutputUI as "no
 * result".
 */
public class IEngineLib
{
	//Whether the native library was loaded
	private static boolean isInit = false;

	/**
	 * True from the start, so every locked do* call is a no-op until setEngineLock(false) is
	 * called.
	 */
	private static boolean lockEngine = true;
	
	//Set the Engine Lock
	public static void setEngineLock(boolean lock)
	{
		IEngineLib.lockEngine = lock;
	}

	//get the engine lock
	public static boolean isEngineLock()
	{
		return lockEngine;
	}

	//This function is used to set the flag that indicates if the library was successfully loaded
	public static void setInitLibrary(boolean isInit)
	{
		IEngineLib.isInit = isInit;
	}

    private static synchronized void loadLibrary(Context context)
	{
		// The flag keeps the load attempt to once per process until destroy clears it.
		if (!isInit)
		{
			try
			{
                System.loadLibrary("SlideITEngine");
				isInit = true;
			}
			catch (Exception | UnsatisfiedLinkError ex)
			{
                Log.e("IEngineLib", "FAILED LOADING ENGINE LIBRARY " + ex.getMessage());
				isInit = false;
			}
		}
	}

	//////////////////////////
	////// Native Methods

	//This is used to initialize the data of the main library
	public static native void InitJNI(String langName,String dir);

	//Loads the native library if needed and initializes it
	public static synchronized void doInitJNI(Context context, String langName, String dir)
	{
		//Load the native library
		if (!isInit)
			loadLibrary(context);
		
		// Not gated by the engine lock. Unlike the do* wrappers, this runs the native init even
		// while locked.
		if (isInit)
			InitJNI(langName,dir);
	}

	//Initialize the engine data
	public static native boolean InitSlideIT(String dir, Context context);

	//Initialize the engine data with the application context
	public static synchronized boolean doInitSlideIT(String dir, Context context)
	{
		// The application context is passed instead of the given one, so the native side does not
		// receive a short-lived context.
		return InitSlideIT(dir, context.getApplicationContext());
	}

	//Release the native engine
	public static native void KillJNI();

	/**
	 * Clears the loaded flag before anything else, so the next doInitJNI goes through loadLibrary
	 * again. KillJNI runs only when unlocked.
	 */
	public static void destroy()
	{
		isInit = false;
		
		try
		{
			if (!lockEngine)
				KillJNI();
		}
		catch (UnsatisfiedLinkError ex)
		{
			try 
			{
				ex.printStackTrace();
                Log.e("IEngineLib", "Fail destroy " + ex.getMessage());
			}
			catch (Exception e) {}
		}
		catch (Exception ex)
		{
			try
			{
				ex.printStackTrace();
				Log.e("IEngineLib", "Fail destroy "+ ex.getMessage());
			}
			catch (Exception e) {}
		}
	}	

	//Save any changes that were made to the user dictionary
	public static native void SaveDictionary();	

	//Save any changes that were made to the user dictionary
	public static void doSaveDictionary()
	{
		// While locked, user dictionary changes are not saved and no error is reported.
		if (!lockEngine)
			SaveDictionary();
	}

	//actionDown
	//Called on the action down event
	public static native DataOutputUI actionDown(int wasLock, int shiftState, int inputEvent, int timeStamp, byte[] currentText, byte[] reverseText, byte[] packageName);

	//actionDown
	//Called on the action down event
	public static DataOutputUI doActionDown(int wasLock, int shiftState, int inputEvent, int timeStamp, byte[] currentText, byte[] reverseText, byte[] packageName)
	{
		return lockEngine ? null
		: actionDown(wasLock, shiftState, inputEvent, timeStamp, currentText, reverseText, packageName);
	}

	public static native boolean isActionSliding(int wasLock, int shiftState, int inputEvent, int timeStamp);
	
	public static boolean doIsActionSliding(int wasLock, int shiftState, int inputEvent, int timeStamp)
	{
		// While locked every touch is reported as not sliding.
		return lockEngine ? false : isActionSliding(wasLock, shiftState, inputEvent, timeStamp);
	}
		
	//actionUp
	//Called on the action up event
	public static native DataOutputUI actionUp(int shiftState, int inputEvent, int inputEventLength, int[] vKeysUnicode,
             int[] letterOffsets, int currentAutoSpaceOpt, int currentHeight, byte[] enteredText, byte[] backupText,
            byte[] reverseText, byte[] currentPackageName);

	public static DataOutputUI doActionUp(int shiftState, int inputEvent, int inputEventLength, int[] vKeysUnicode,
                                          int[] letterOffsets, int currentAutoSpaceOpt, int currentHeight, byte[] enteredText, byte[] backupText,
                                          byte[] reverseText, byte[] currentPackageName)
	{
		return lockEngine ? null : 
			actionUp(shiftState, inputEvent, inputEventLength, vKeysUnicode,letterOffsets, currentAutoSpaceOpt,
                    currentHeight, enteredText, backupText,reverseText, currentPackageName);
	}	

	//actionAfterUp
	//Called after the action up event
	public static native DataOutputUI actionAfterUp(int state, byte[] currentText, byte[] reverseText, byte[] packageName);

	public static DataOutputUI doActionAfterUp(int state, byte[] currentText, byte[] reverseText, byte[] packageName)
	{
		return lockEngine ? null : actionAfterUp(state, currentText, reverseText, packageName);
	}
	
	//actionLongPress
	//return the result of the Long press event
	//Called when the long press is started	
	public static native DataOutputUI actionLongPress(int keyId, int[] output, int[] offsets, int length);

	public static DataOutputUI doActionLongPress(int keyId, int[] output, int[] offsets, int length)
	{
		return lockEngine ? null : actionLongPress(keyId, output, offsets, length);
	}

	//actionLongPressEnded
	//Called when the long press is ended
	public static native DataOutputUI actionLongPressEnded();

	public static DataOutputUI doActionLongPressEnded()
	{
		return lockEngine ? null : actionLongPressEnded();
	}
	
	public static native DataOutputUI setKeyboardState(int autoSpaceOpt, int autoPunctuationOpt, boolean doubleSpaceOpt, int currentAlgo, byte[] currentLowerText, byte[] currentUpperText, byte[] removeDiacritics, byte[] userMails, int scriptFlag);
	
	public static DataOutputUI doSetKeyboardState(int autoSpaceOpt, int autoPunctuationOpt, boolean doubleSpaceOpt, int currentAlgo, byte[] currentLowerText, byte[] currentUpperText, byte[] removeDiacritics, byte[] userMails, int script)
	{
		return lockEngine ? null : setKeyboardState(autoSpaceOpt, autoPunctuationOpt, doubleSpaceOpt, currentAlgo, currentLowerText, currentUpperText, removeDiacritics, userMails, script);
	}
	
	//set layout data
	public static native void setLayoutData(int[] centerXs, int[] centerYs, int[] widths, int[] heights, int totalRows, int xDown, int yDown, int xUp);

	//set layout Data
	public static void doSetLayoutData(int[] centerXs, int[] centerYs, int[] widths, int[] heights, int totalRows, int xDown, int yDown, int xUp)
	{
		if (!lockEngine)
			setLayoutData(centerXs, centerYs, widths, heights, totalRows, xDown, yDown, xUp);
	}

	//set engine settings
	public static native void setEngineSettingData(EngineSettings settings);

	//set engine settings
	public static void doSetEngineSettingData(EngineSettings settings)
	{
		if (!lockEngine)
			setEngineSettingData(settings);
	}
	
	/**
	 * Locked calls are dropped, not queued, so the prediction state must be sent again after
	 * unlocking.
	 */
	public static void doToogleNextWordPrediction(boolean enable)
	{
		if (!lockEngine)
			toogleNextWordPrediction(enable);
	}
	
	public static native void toogleNextWordPrediction(boolean enable);

	//Get the SymboslLayout of a given layout by its ordinal
	public static native String getSymbolsLayout(int ordinal);

	//Get the SymboslLayout of a given layout by its ordinal
	//An empty string is returned while the engine is locked
	public static String doGetSymboslLayout(int ordinal)
	{
		return lockEngine ? "" : getSymbolsLayout(ordinal);
	}

	//getLangPackData
	//get the data of the current language pack
	public static native LangData getLangPackData();
	
	//getLangPackData
	//get the data of the current language pack
	public static LangData doGetLangPackData()
	{
		return lockEngine ? null : getLangPackData();
	}
	
	//insertBulk
	public static native int insertBulk(byte[] word);

	//insertBulk
	//returns -1 while the engine is locked
	public static int doInsertBulk(byte[] words)
	{
		return lockEngine ? -1 : insertBulk(words);
	}

	//hasDictionaryChanged
	//replies whether there are changes that were made to the dictionary
	public static native boolean hasDictionaryChanged();

	//hasDictionaryChanged
	//replies whether there are changes that were made to the dictionary
	public static boolean doHasDictionaryChanged()
	{
		// While locked this reads as "no changes", so a save decision based on it is skipped.
		return lockEngine ? false : hasDictionaryChanged();
	}

	//isLastDictionaryVersion
	//Check if the current version of the dictionary is the last one
	public static native boolean isLastDictionaryVersion(String dic);

	//isLastDictionaryVersion
	//Check if the current version of the dictionary is the last one
	public static boolean doIsLastDictionaryVersion(String dic)
	{
		// False means either locked or not the latest version; callers cannot tell these apart.
		return lockEngine ? false : isLastDictionaryVersion(dic);
	}

	public static native boolean insertNewContextSentence(byte[] content);

	public static boolean doInsertNewContextSentence(byte[] content)
	{
		// False here covers both the locked case and a native failure.
		return lockEngine ? false : insertNewContextSentence(content);
	}
	
	public static native boolean addShortCut(byte[] shortCut, byte[] expansion);

	public static boolean doAddShortCut(byte[] shortCut, byte[] expansion)
	{
		// A locked engine reports the same false as a rejected shortcut.
		return lockEngine ? false : addShortCut(shortCut, expansion);
	}

	public static native boolean updateShortCut(byte[] shortCut, byte[] expansion);

	public static boolean doUpdateShortCut(byte[] shortCut, byte[] expansion)
	{
		return lockEngine ? false : updateShortCut(shortCut, expansion);
	}

	public static native boolean removeShortCut(byte[] source);

	public static boolean doRemoveShortCut(byte[] shortCut)
	{
		return lockEngine ? false : removeShortCut(shortCut);
	}

	public static native ShortCutList getShortCuts();

	public static ShortCutList doGetShortCuts()
	{
		return lockEngine ? null : getShortCuts();
	}

	public static native DataOutputUI editorCursorMoved(byte[] txtCurrUpper, byte[] txtCurrLower, byte[] packageName);
	
	public static DataOutputUI doEditorCursorMoved(byte[] txtCurrUpper, byte[] txtCurrLower, byte[] packageName)
	{
		return lockEngine ? null : editorCursorMoved(txtCurrUpper, txtCurrLower, packageName);
	}
	

	public static native DataOutputUI editorSelected(byte[] txtCurrUpper, byte[] txtCurrLower, byte[] txtCurrUpperBackup, byte[] currentPackage);
	
	public static DataOutputUI doEditorSelected(byte[] txtCurrUpper, byte[] txtCurrLower, byte[] txtCurrUpperBackup, byte[] currentPackage)
	{
		return lockEngine ? null : editorSelected(txtCurrUpper, txtCurrLower, txtCurrUpperBackup, currentPackage);
	}
}
