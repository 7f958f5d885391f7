/*
 * Loads language data off the calling thread through LanguageRepository.loadLanguages, honoring
 * the reload flag. It then reports back to the handler even when loading throws.
 */
package com.zendezo.slideit.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;

public class DataLoadThread extends Thread {

	private Context context;
	
	private Handler handler;
	
	private SortableFile data;
	
	private boolean reload;
	
	public DataLoadThread(Context context, SortableFile data, boolean reload, Handler handler) {
		this.context = context;
		this.data = data;
		this.reload = reload;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		int loadStatus = -1;
		
		try {
			
			// loadStatus keeps its starting value of -1 if this call throws, so the receiver still
			// gets a result.
			loadStatus = LanguageRepository.loadLanguages(context, data, reload, handler);
			
		} catch (Exception ex) {
			// Ignore
		} finally {
			
			try {
				
				if (null != handler) {
				
					Message startMsg = Message.obtain();
					
		        	// Message code 2 carries the language index in arg1 and the load status in
		        	// arg2. arg1 is not set when data is null.
		        	startMsg.what = 2;
		        	
		        	if (null != data)
		        		startMsg.arg1 = SlideItUtil.findLanguageIndex(data.fileName);
		        	
		        	startMsg.arg2 = loadStatus;
		        	
		        	handler.sendMessage(startMsg);
	        	
				}
				
			} catch (Exception ex) {
				// Ignore
			}
		}
	}

}
