/*
 * Builds a pipe-separated summary of the display metrics from the given Resources, like the
 * density variant but without densityDpi.
 */
package com.zendezo.slideit.language;

import android.content.res.Resources;

public class ScreenInfo extends ScreenMetrics {
	public ScreenInfo(Resources res) {
		if (res != null)
			metrics = res.getDisplayMetrics();
	}
	
	@Override
	public String describe() {
		// Returns an empty string when metrics is unset or a read throws; otherwise
		// density|width,height|xdpi,ydpi|scaledDensity.
		String strDescription = "";
		try {
			if (metrics != null) {
				
				strDescription += Float.toString(metrics.density) + "|";
				strDescription += Integer.toString(metrics.widthPixels) + ",";
				strDescription += Integer.toString(metrics.heightPixels) + "|";
				strDescription += Float.toString(metrics.xdpi) + ",";
				strDescription += Float.toString(metrics.ydpi) + "|";
				strDescription += Float.toString(metrics.scaledDensity);
			}
		} catch (Exception e) {
		}
		return strDescription;
	}
}
