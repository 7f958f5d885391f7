/*
 * Builds a one-line summary of the display metrics read from the given Resources and returns it
 * through the describe contract of its base class.
 */
package com.zendezo.slideit.language;

import android.content.res.Resources;

public class DensityScreenInfo extends ScreenMetrics {
	public DensityScreenInfo(Resources res) {
		if (res != null)
			metrics = res.getDisplayMetrics();
	}
	
	@Override
	public String describe() {
		// Returns the empty string when the inherited metrics field was never set or a read
		// throws. Otherwise the layout is density|densityDpi|width,height|xdpi,ydpi|scaledDensity.
		String strDescription = "";
		try {
			if (metrics != null) {
				
				strDescription += Float.toString(metrics.density) + "|";
				strDescription += Integer.toString(metrics.densityDpi) + "|";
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
