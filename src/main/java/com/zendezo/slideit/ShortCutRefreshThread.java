/*
 * Reloads the shortcuts into the activity and redraws its list, reusing the attached
 * ShortCutAdapter when there is one.
 */
package com.zendezo.slideit;

import android.widget.ListAdapter;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.LanguageManager;

class ShortCutRefreshThread extends Thread{
	final ShortCutActivity activity;	
	ShortCutRefreshThread(ShortCutActivity activity){
		this.activity =activity;
	}
	
	@Override
	public void run(){
		activity.shortCutList= activity.shortCutStore.getShortCuts();
				
		// When the store returns null the list on screen is left as it was.
		if (activity.shortCutList!=null){
			String activeLang=LanguageManager.getCurrentLanguage(activity);
			// Shortcuts for right-to-left languages get their joining letters checked before
			// display.
			if (LanguageManager.isRightToLeftScript(activeLang)){
				Preferences2 pref= Preferences2.getOrCreate(activity);
				if (activity.shortCutList!=null){
					activity.shortCutList.checkJoiningLetters(pref);
				}
			}
			
			// notifyDataSetChanged is enough because the adapter reads activity.shortCutList on
			// each call.
			final ListAdapter adapter=activity.listView.getAdapter();
			if (adapter!=null && adapter instanceof ShortCutAdapter){
				((ShortCutAdapter)adapter).notifyDataSetChanged();
			}else{
				final ShortCutAdapter adapter2= new ShortCutAdapter(activity);
				activity.listView.setAdapter(adapter2);
			}
		}
	}

}
