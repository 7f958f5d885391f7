/*
 * Holds process-wide screen measurements and scale factors in static fields. update fills them
 * from DisplayMetrics and decides tablet mode. Its results then drive the getters for widths,
 * heights and scales. Before the first update, the defaults describe a 320x480 phone.
 */
package com.zendezo.slideit.preference;

import android.util.DisplayMetrics;

import com.zendezo.slideit.core.KeyboardLayout;

public class ScreenMetrics {
	public static final int PHONE_SCREEN_WIDTH = 320;
	public static final int PHONE_SCREEN_HEIGHT = 480;

	public static float uiScale = 1.0f;
	public static float baseScale = 1.0f;
	public static float largeScale = 1.5f;
	public static float smallScale = 1.2f;
	public static int screenWidth = PHONE_SCREEN_WIDTH;
	public static int screenHeight = PHONE_SCREEN_HEIGHT;
	/**
	 * Initialised from screenHeight's default of 480; update later sets it to 75% of the height.
	 */
	public static int keyboardHeight = screenHeight;
	public static int candidateHeight = 240;
	public static boolean tabletMode = false;
	public static int sdkLevel = 21;
	public static float scaleFactor = 1.33f;
	public static double xDpi = 160.0;
	public static float density = 1.0f;
	/**
	 * The last seen portrait and landscape widths, kept between updates so that the smaller and
	 * larger side reflect both orientations.
	 */
	private static int portraitWidth = 0;
	private static int landscapeWidth = 0;

	// Landscape mode: tablet 60%, else 75%
	// Portrait mode: Tablet 70%, else 100%
	public static int getScaledWidth(boolean landscape) {
		int width = screenWidth;
		if (landscape) { 
			// For example, a 1920px-wide phone in landscape gives 1440, and a tablet gives 1152.
			width = tabletMode ? (int)(width * 0.60f) : (int)(width * 0.75f);
		} else {
			width = tabletMode ? (int)(width * 0.70f) : width;
		}		
		return width;
	}
	
	public static int getKeyboardWidth() {
		int width = getSmallerSide();
		
		if (tabletMode) {
			// Keep 100%
		}
		
		return width;
	}
	
	public static int getBarHeight() {
		// Tablets get 60% of the longer side; for example, 2560 becomes 1536.
		int height = getLargerSide();
		
		if (tabletMode) {
			// Use 60%
			height = (int)(height * 0.60f);
			
		}

		return height;
	}
	
	public static int getLargerSide() {
		// Also considers the widest landscape width seen, so the value holds after a rotation to
		// portrait.
		return Math.max(landscapeWidth, Math.max(screenWidth, screenHeight));
	}
	
	public static int getSmallerSide() {
		// Uses the widest portrait width seen, or the current shorter side if that is larger.
		return Math.max(portraitWidth, Math.min(screenWidth, screenHeight));
	}
	
	public static float getHeightScale(boolean landscape) {
		if (landscape) {
			return tabletMode ? 0.70f : 0.85f;
		}
		
		return tabletMode ? 0.80f : 1.0f;
	}

	public static float getFontScale() {
		return tabletMode ? 0.70f : 1.2f;
	}

	public static float getKeyScale(boolean landscape) {
		if (landscape) {
			return tabletMode ? 0.77f : 1.0f; 
		}
		
		return tabletMode ? 0.70f : 1.2f;
	}

	public static float getRowScale() {
		return tabletMode ? 0.70f : 1.0f;
	}

	public static float getCandidateScale() {
		return tabletMode ? 1.15f : 1.35f;
	}

	public static float getSpaceScale() {
		return tabletMode ? 0.70f : 0.75f;
	}

	public static boolean isTablet() {
		return tabletMode;
	}

	public static boolean isLargeScreen(DisplayMetrics metrics) {
		// Only the pixel count is checked, not physical size; update also requires a diagonal over
		// 5.8 inches for tablet mode.
		if (Math.max(metrics.heightPixels, metrics.widthPixels) > 1000) {
			return true;
		}

		return false;
	}

	public static synchronized void update(DisplayMetrics metrics) {
		// Physical inches per axis; for example, 1080px at 400dpi is 2.7in, and with 1920px it
		// gives a diagonal of about 5.5in, so not a tablet.
		double x = metrics.widthPixels / metrics.xdpi;
		double y = metrics.heightPixels / metrics.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		xDpi = metrics.xdpi;
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The shorter side over 240; for example, 1080 gives 4.5.
		scaleFactor = (screenWidth < screenHeight ? screenWidth : screenHeight) / 240.0f;
		keyboardHeight = (int)(screenHeight * 0.75f);
		candidateHeight = (int)(screenHeight * 0.25f);
		
		if (Math.max(metrics.heightPixels, metrics.widthPixels) > 1000) {
			if (diagonalInches > 5.8d) {
				tabletMode = true;
			} else {
				tabletMode = false;
			}
		} else {
			tabletMode = false;
		}
		
		// Landscape is width greater than height; a square screen counts as portrait.
		if (isLandscape()) {
			landscapeWidth = screenWidth;
			
			if (isTablet()) {
				// The candidate bar takes 20% of the height on tablets, and for phones 35% in
				// landscape or 25% in portrait; for example, 1080 landscape gives 378.
				candidateHeight = (int)(screenHeight * 0.20f);
			} else {
				candidateHeight = (int)(screenHeight * 0.35f);
			}
		} else {
			portraitWidth = screenWidth;
			
			if (isTablet()) {
				candidateHeight = (int)(screenHeight * 0.20f);
			} else {
				candidateHeight = (int)(screenHeight * 0.25f);
			}
		}

		// For example, a 1080px smaller side gives 2.25.
		uiScale = getKeyboardWidth()/(float)PHONE_SCREEN_HEIGHT;
		// Must follow the candidateHeight choice above so KeyboardLayout gets the final value.
		KeyboardLayout.updateBannerTop(candidateHeight);
	}

	public static boolean isLandscape() {
		return screenWidth > screenHeight;
	}
}
