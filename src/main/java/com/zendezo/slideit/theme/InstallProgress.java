/*
 * Progress counter for one ThemePackInstall, starting at 0 with the given maximum.
 */
package com.zendezo.slideit.theme;

public final class InstallProgress {

	final ThemePackInstall owner;
	public int progress;
	public int maxProgress;
	
	public InstallProgress(ThemePackInstall p, int max){
		owner = p;
		progress = 0;
		maxProgress = max;
		progress = 0;
	}
}
