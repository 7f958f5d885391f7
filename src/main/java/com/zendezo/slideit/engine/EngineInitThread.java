/*
 * Loads a language in the background and, when initEngine is set, also initializes the engine with
 * it. In that case it first waits for the native engine lock to clear, then loads, runs an
 * INIT_ENGINE EngineTask, and records the language as in use. Without initEngine it may start an
 * AiType language-pack install instead. Every path, including early return and failure, ends by
 * sending message code 2 with the load status in arg1.
 */
package com.zendezo.slideit.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.core.aitype.LanguageState;
import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PrefSymbolsLayouts;

public class EngineInitThread extends Thread {
	
	private Handler handler;
	
	private Context context;
	
	private SortableFile request;
	
	private boolean initEngine;
	
	public EngineInitThread(Context context, SortableFile request, boolean initEngine, Handler handler) {
		
		this.initEngine = false;
		
		this.context = context;
		
		this.request = request;
		
		this.initEngine = initEngine;
		
		this.handler = handler;
		
	}
	
	@Override
	public void run() {
		
		int loadStatus = -1;
		
		try {
			
			if (this.initEngine) {
				
				// Wait for the engine to be unlocked, at most 8 times 5 seconds
				int counter = 8;
				
				// At most eight checks with 5 s sleeps, about 40 s in all, before giving up.
				while(IEngineLib.isEngineLock() && counter > 0) {
					
					counter--;
					
					try {
						Thread.sleep(5000);
					} catch (Exception ex) {
						//ignore
					}
				}
			
				// Returning here still runs the finally block, so the handler receives status -1.
				if (IEngineLib.isEngineLock() || EngineTask.isAnyRunning()) {
					return;
				}
			}
			
			loadStatus = LanguageRepository.loadLanguages(context, request, handler);
			
			if (this.initEngine && loadStatus > 0) {
				
				// runIfIdle calls execute directly, so initialization finishes on this thread
				// before the steps below. It is skipped if the lock was taken in the meantime.
				EngineTask.create(context, null, EngineAction.INIT_ENGINE, request.fileName, false, 0, EngineMode.MODE_FIRST_LOAD_LANGUAGE).runIfIdle();
				
			}
			
			if (loadStatus > 0) {
				
				new LanguageManager().addUsingLanguage(context, request.fileName);
			
				if (LanguageManager.isRightToLeft(request.fileName)) {
					PrefSymbolsLayouts.addLanguageSymbol(context, request.fileName);
				}
				
				if (!this.initEngine) {
					
					int languageVal = SlideItUtil.findLanguageIndex(request.fileName);
					
					if (AiTypeLanguageManager.getLanguageState(LanguageTables.isoCodes2[languageVal]) == LanguageState.SHOULD_DOWNLOAD) {
						AiTypeLanguageManager.installLanguagePackIfNeeded(context);
					}
					
				}
				
			}
				
		} catch (Exception ex) {
			// Ignore
		} finally {
			
			try {
				
				if (null != handler) {
				
					Message startMsg = Message.obtain();
					
	            	startMsg.what = 2;
	            	
	            	startMsg.arg1 = loadStatus;
	            	
	            	handler.sendMessage(startMsg);
            	
				}
				
			} catch (Exception ex) {
				// Ignore
			}
		}
	}
	
}
