/*
 * Prepares the shortcut screen on a background thread: it first makes sure the word engine is
 * initialised, then loads the shortcuts into the activity and attaches a new ShortCutAdapter to
 * its list.
 */
package com.zendezo.slideit;

import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.language.DictionaryLoader;
import com.zendezo.slideit.language.LanguageManager;

class ShortCutLoadThread extends Thread{
	final ShortCutActivity activity;	
	ShortCutLoadThread(ShortCutActivity activity){
		this.activity =activity;
	}

	@Override
	public void run(){
		boolean notReady=DictionaryLoader.isNotReady();
		String activeLang=LanguageManager.getCurrentLanguage(activity);
		// Starts a first-init engine task only when the dictionary is not ready and no task is
		// running; if instead the engine is locked, the screen is closed and nothing is loaded.
		if (notReady && !EngineTask.isAnyRunning()){
			activeLang= LanguageManager.validateLanguage(activity,activeLang);
			EngineTask.create(activity, null, EngineAction.FIRST_INIT, activeLang , false, 50L, EngineMode.MODE_FIRST_INIT).runIfIdle();
		}else if  (IEngineLib.isEngineLock()){
			activity.finish();
			return;
		}
	
		activity.shortCutList=activity.shortCutStore.getShortCuts();
		
		if (LanguageManager.isRightToLeftScript(activeLang)){
			Preferences2 pref = Preferences2.getOrCreate(activity);
			if (activity.shortCutList!=null){					
					activity.shortCutList.checkJoiningLetters(pref);
			}
		}	
		final ShortCutAdapter adapter= new ShortCutAdapter(activity);
		activity.listView.setAdapter(adapter);
	}
}
