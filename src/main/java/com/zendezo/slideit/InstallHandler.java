/*
 * Runs language-pack jobs one at a time on the looper it is given, chosen by message code: 1
 * installs or restores a pack, 2 rescans installed packs, 3 uninstalls, 4 only reinitialises, 5
 * ends the busy period. Every message marks the shared LanguagePackInstall busy; after codes other
 * than 5 the next Message is taken from install.messageQueue and sent through install.handler, or
 * the timeout is released when none is left.
 */
package com.zendezo.slideit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.SlideItUtil;

final class InstallHandler extends Handler {
	final LanguagePackInstall install;
	
	public InstallHandler(LanguagePackInstall install, Looper looper) {
		super(looper);
		this.install= install;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		install.busy= true;
		switch(what){
			case 1: // install
			try{
				Uri packageUri=null;
				if (msg.obj!=null){
					packageUri =(Uri)msg.obj;
				}
				boolean isIntentActionView=false;
				if (msg.arg1 == 1){
					isIntentActionView=true;
				}
	
				try{
					// This pause blocks the looper thread for two seconds before each install job.
					Thread.sleep(2000);//Sleep 2 seconds
				}catch (InterruptedException e) {}
				
				// In restore mode a pending pack that is already supported is just activated
				// instead of installed again.
				if (install.restoreMode){
					if (LanguageManager.isSupportedLanguage(install.pendingPack)){
						install.activatePendingLanguage();
					}else{
						install.installLanguagePack(packageUri,isIntentActionView);
					}			
				}else{
					// Outside restore mode the pack is installed only when the named package is
					// absent from the device.
					if (!SlideItUtil.isPackageInstalled(install, "com.zendezo.slideit")){
						install.installLanguagePack(packageUri,isIntentActionView);
					}
				}
				install.initAiType();
			}catch (Exception e) {
				Log.e("LanguagePackInstall", "Failed on MESSAGE_ACTION_INSTALL " + e.getMessage());
			}
			break;
				
			case 2: // check installed languages
				try{
					install.checkInstalledPackages();
					install.initAiType();
				}catch (Exception e) {
					Log.e("LanguagePackInstall", "Failed on MESSAGE_ACTION_CHECK_INSTALL_LANGUAGE " + e.getMessage());
				}
				break;
					
			case 4: // aitype language
				try{
					install.initAiType();
				}catch (Exception e) {
					Log.e("LanguagePackInstall", "Failed on MESSAGE_ACTION_AITYPE_LANGUAGE " + e.getMessage());
				}
				break;
				
			case 3: // uninstall
				try{
					String languageToken =(String)msg.obj;
					if (!TextUtils.isEmpty(languageToken) && languageToken.contains("com.zendezo.language")){
						install.uninstallLanguage(languageToken);
					}
				}catch (Exception e) {}
				break;
					
			case 5: // timeout
				install.releaseTimeout();
				// Returns early so a timeout never pulls the next queued message.
				return;
		}
		if (install.messageQueue.size()>0){
			Message nextMessage =(Message)install.messageQueue.poll();// Removes the 1st element;
			if (nextMessage!=null){
				install.handler.sendMessage(nextMessage);
			}else{
				install.releaseTimeout();
			}
		}else{
			install.releaseTimeout();
		}
	}
}
