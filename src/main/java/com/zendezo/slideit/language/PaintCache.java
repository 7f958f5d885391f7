/*
 * Hands out Paint objects for the keyboard's drawing and caches the typefaces they use. Most
 * factory methods keep one static Paint per purpose, create it on first use and then change its
 * colour, size or font on each call. A caller therefore gets a shared object whose settings the
 * next call may overwrite. newTextPaint and getCachedPaint return separate Paint instances
 * instead. The trail and dashed paints are configured only once, from the theme and preferences
 * present at that time. Text styling runs through applyTextStyle, which uses a font file from the
 * app's fonts directory when init found a right-to-left current language. resetPaints discards
 * every cached paint and font, so the next calls rebuild them.
 */
package com.zendezo.slideit.language;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.preference.PrefSlideTrail;
import com.zendezo.slideit.preference.TrailStyle;
import com.zendezo.slideit.theme.FontStyle;
import com.zendezo.slideit.theme.StrokeStyle;
import com.zendezo.slideit.theme.SuggestionStyle;
import com.zendezo.slideit.theme.Theme;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class PaintCache {
	// ===========================================================
	// Fields
	// ===========================================================

	private static Paint defaultPaint = null;
	/**
	 * Each shared paint below is created lazily by its factory method and set back to null by
	 * resetPaints.
	 */
	private static Paint hintPaint = null;
	private static Paint trailPaint = null;
	private static Paint labelPaint = null;
	private static Paint cursorPaint = null;
	private static Paint dashedPaint = null;
	private static Paint strokePaint = null;
	private static Paint solidPaint = null;
	private static Paint clearPaint = null;

	/**
	 * Maps a name to a loaded Typeface; applyCustomFont stores the font file it loads under
	 * typefaceRightLang.
	 */
	private static HashMap typefaces = null;
	/**
	 * Holds the per-key copies of a base paint that getCachedPaint makes.
	 */
	private static HashMap paintCache = null;
	
	/**
	 * Decided by init and switched off whenever a custom font cannot be loaded, so later text
	 * paints fall back to the FontStyle typeface.
	 */
	private static boolean customFontActive = false;
	private static Context appContext;
	
	// ===========================================================
	// Methods
	// ===========================================================

	public static float getLineSpacing() {
		// Also used as the multiplier for the trail's shadow radius.
		return 1.5f;
	}
	
	/**
	 * Limits a stroke width to 2..12 px, or 3.5..16 px on tablets; on a phone, 1 becomes 2 and 20
	 * becomes 12.
	 */
	private static float clampStrokeWidth(float size) {
		float minWidthPixel = 2;
		float maxWidthPixel = 12;
		if (ScreenMetrics.isTablet()) {
			minWidthPixel += 1.5f;
			maxWidthPixel += 4;
		}
		if (size < minWidthPixel) size = minWidthPixel;
		if (size > maxWidthPixel) size = maxWidthPixel;
		return size;
	}
	
	public static int withAlpha(int color) {
		// Keeps the colour's RGB and replaces its alpha with 220 of 255, giving the trail's glow a
		// slightly transparent shade.
		return Color.argb(220, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static final Paint createTextPaint(float textSize, int color, FontStyle style) {
		return createTextPaintWithFont(textSize, color, style, false);
	}

	/**
	 * Reuses one shared paint for plain text. When fallbackFont is true, the custom right-to-left
	 * font is skipped and the style's own typeface is used.
	 */
	public static final Paint createTextPaintWithFont(float textSize, int color, FontStyle style, boolean fallbackFont) {
		if (defaultPaint == null) {
			defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			defaultPaint.setStyle(Paint.Style.FILL);
			defaultPaint.setTextAlign(Paint.Align.CENTER);
		}
		defaultPaint.setColor(color);
		defaultPaint.setTextSize(textSize);
		applyTextStyle(defaultPaint, style, fallbackFont);
		return defaultPaint;
	}
	
	public static final Paint createLabelPaint(FontStyle style, float textSize, int color) {
		if (labelPaint == null) {
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setTextAlign(Paint.Align.CENTER);
		}
		labelPaint.setColor(color);
		applyTextStyle(labelPaint, style, false);
		labelPaint.setTextSize(textSize);
		return labelPaint;
	}

	/**
	 * The trail paint is configured only on the first call. Later theme or trail-preference
	 * changes take effect only after resetPaints. Without a theme stroke, it is blue and 3 px
	 * wide.
	 */
	public static final Paint createSlideTrailPaint(Theme theme) {
		if (trailPaint == null) {
			trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int color = Color.BLUE;
			float size = 3;
			if (theme != null && theme.getSlideLetterPaint() != null) {
				StrokeStyle stroke = theme.getSlideLetterPaint();
				color = stroke.getColor();
				size = clampStrokeWidth(stroke.size);
			}
			trailPaint.setColor(color);
			trailPaint.setAntiAlias(true);
			trailPaint.setDither(true);
			trailPaint.setStyle(Paint.Style.STROKE);//STROKE
			trailPaint.setStrokeJoin(Paint.Join.ROUND);
			trailPaint.setStrokeCap(Paint.Cap.ROUND);
			trailPaint.setStrokeWidth(size);
			
			Preferences2 p = Preferences2.getInstance();
			if (p != null) {
				// A positive preference width replaces the theme width, capped at
				// PrefSlideTrail.getMaxWidth(). For example, a theme width of 5 and a preference
				// of 8 give 8 when the cap allows it.
				if (p.slideTrailWidth > 0) size = Math.min(p.slideTrailWidth, PrefSlideTrail.getMaxWidth());
				trailPaint.setStrokeWidth(size);
				if (p.slideTrailEffect == TrailStyle.BLUR_EFFECT.code) {
					// Blur draws the stroke at three quarters of the width, with a shadow whose
					// radius is 1.5 times the width in the trail colour at alpha 220. A width of 8
					// gives a 6 px stroke and a 12 px glow.
					trailPaint.setStrokeWidth(size * 3/4);
					int transparent = withAlpha(color);
					trailPaint.setShadowLayer(size * getLineSpacing(), 0, 0, transparent);
				} else if (p.slideTrailEffect == TrailStyle.NEON_EFFECT.code) {
					// Neon draws a half-width, nearly white core over the coloured glow. A width
					// of 8 gives a 4 px core and a 12 px glow.
					trailPaint.setStrokeWidth(size * 0.5f);
					trailPaint.setColor(Color.argb(220, 255, 255, 255)); //Neon white
					int transparent = withAlpha(color);
					trailPaint.setShadowLayer(size * getLineSpacing(), 0, 0, transparent);
				}
			}
		}
		return trailPaint;
	}
	
	/**
	 * Shares labelPaint with createLabelPaint, so either call changes a paint already returned by
	 * the other. With null styling, only the text size is updated and the previous colour and font
	 * remain.
	 */
	public static final Paint createThemedPaint(Theme theme, float textSize, SuggestionStyle styling) {
		if (labelPaint == null) {
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setTextAlign(Paint.Align.CENTER);
		}
		if (styling != null) {
			labelPaint.setColor(styling.getColorStyle());
			applyTextStyle(labelPaint, styling.getTextAppearance(), false);
		}
		labelPaint.setTextSize(textSize);
		return labelPaint;
	}

	/**
	 * Returns a new text paint object with the given style
	 */
	public static final Paint newTextPaint(float textSize, int color, FontStyle fs) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(textSize);
		applyTextStyle(p, fs, false);
		return p;
	}

	/**
	 * Makes a copy of basePaint the first time a key is requested. Later calls with the same key
	 * return that stored copy even if basePaint has changed since. If anything throws, the caller
	 * gets basePaint itself.
	 */
	public static final Paint getCachedPaint(String str, Paint basePaint) {
		Paint paint;
		try {
			if (paintCache == null)
				paintCache = new HashMap(5);
			paint = (Paint) paintCache.get(str);
			if (paint == null) {
				paint = new Paint(basePaint);
				paintCache.put(str, paint);
			}
		} catch (Exception e) {
			paint = basePaint;
		}
		return paint;
	}

	public static Typeface getTypeface(String name) {
		Typeface typeface = null;
		// Returns null when nothing is stored under the name or after resetPaints has cleared the
		// map.
		if (typefaces != null)
			typeface = (Typeface) typefaces.get(name);
		return typeface;
	}

	/**
	 * Returns null if the asset cannot be opened or decoded. Once opened, the stream is closed in
	 * every case, and errors from closing are ignored.
	 */
	public static Drawable loadAssetDrawable(AssetManager am, String filename) {
		InputStream imgInputStream = null;
		Drawable drawable = null;
		
		try {
			imgInputStream = am.open(filename);
			drawable = BitmapDrawable.createFromStream(imgInputStream, "");
		} catch (Exception e) {

		} finally {
			if (imgInputStream != null)
				try {
					imgInputStream.close();
				} catch (Exception ex) {
				}
		}
		return drawable;
	}

	public static void init(Context context) {
		// appContext is assigned first because isCustomFontAvailable returns false while it is
		// null. Call this before requesting text paints, otherwise no custom font is applied.
		appContext = context;
		customFontActive = isCustomFontAvailable(context);
	}
	
	public static void recycleBitmap(Bitmap bitmap) {
		try {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		} catch (Exception e) {
		}
	}
	
	public static void applyCustomFont(Paint paint) {
		try {
			// The font is loaded once from the first entry returned by listing the fonts
			// directory, and only if that entry's name starts with "font" and the SDK level is
			// above 3. After loading it is cached and reused. If no font results, customFontActive
			// is cleared, so later text paints stop trying.
			Typeface typeface = getTypeface("typefaceRightLang");
			if (typeface == null && appContext != null) { //Load new
				
				// load from file.
				File dir = appContext.getDir("fonts", 0);
				if (dir != null) {
					File[] list = dir.listFiles();
					if (list != null && list.length > 0) {
						File firstEntry = list[0];
						// If the SDK string cannot be parsed, the value stays 4, so loading the
						// font is still attempted.
						int versionNumber = 4;
						try { //get the version number
							versionNumber = Integer.parseInt(android.os.Build.VERSION.SDK);
						} catch (Exception e) {
						}
						if (firstEntry.getName().startsWith("font") && versionNumber > 3) {
							typeface = Typeface.createFromFile(list[0]);
						}
					}
				}
				if (typeface != null)
					putTypeface("typefaceRightLang", typeface);
			}
			if (typeface != null)
				paint.setTypeface(typeface);
			else 
				customFontActive = false;
		} catch (Exception e) {
			customFontActive = false;
		}
	}
	
	private static final void applyTextStyle(Paint paint, FontStyle fs, boolean fallbackFont) {
		// With a style, this sets underline and typeface and fakes bold only when bold is
		// requested and the chosen typeface is not already bold. With a null style, underline and
		// fake bold are cleared and the typeface is left unchanged.
		Typeface tf = null;
		try {
			if (fs != null) {
				paint.setUnderlineText(fs.isUnderline());
				
				if (customFontActive && !fallbackFont) {
					applyCustomFont(paint);
					// Read back from the cache; it is null if applyCustomFont loaded nothing, in
					// which case the paint keeps its earlier typeface and fake bold follows the
					// style.
					tf = getTypeface("typefaceRightLang");
				} else {
					tf = fs.getTypeface();
					paint.setTypeface(tf);
				}
				
				if (tf != null) {
					if (fs.isBold() && !tf.isBold())
						paint.setFakeBoldText(true);
					else paint.setFakeBoldText(false);
				} else paint.setFakeBoldText(fs.isBold());
				
			} else {
				paint.setUnderlineText(false);
				paint.setFakeBoldText(false);
			}
		} catch (Exception ex) {
		}
	}
	
	public static void putTypeface(String name, Typeface typeface) {
		if (typefaces == null)
			typefaces = new HashMap(10);
		typefaces.put(name, typeface);
	}

	public static boolean isDrawableRecycled(Drawable dr) {
		// A null drawable counts as recycled. A BitmapDrawable counts as recycled when its bitmap
		// is, or when it has no bitmap. Any other drawable counts as not recycled.
		boolean result = true;
		if (dr != null) {
			try {
				if (dr != null && dr instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable)dr).getBitmap();
					if (b != null)
						result = b.isRecycled();
				} else if (dr != null) {
					result = false;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static final Paint getClearPaint() {
		try {
			if (clearPaint == null) {
				clearPaint = new Paint();
				clearPaint.setColor(Color.TRANSPARENT);
				clearPaint.setStyle(Paint.Style.FILL);
				// The CLEAR transfer mode makes anything drawn with this paint reset the covered
				// pixels to transparent.
				clearPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR));
			}
		} catch (Exception e) {
		}
		return clearPaint;
	}

	public static Paint createHintPaint(float textSize, int color, FontStyle style) {
		if (hintPaint == null) {
			hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			hintPaint.setStyle(Paint.Style.FILL);
			hintPaint.setTextAlign(Paint.Align.CENTER);
		}
		hintPaint.setColor(color);
		hintPaint.setTextSize(textSize);
		
		applyTextStyle(hintPaint, style, false);
		return hintPaint;
	}

	public static final Paint getSolidPaint(int color) {
		// Shared fill paint whose colour is overwritten on every call.
		if (solidPaint == null)
			solidPaint = new Paint();
		solidPaint.setColor(color);
		return solidPaint;
	}

	public static final Paint createDashedPaint(Theme theme) {
		// Configured only on the first call, with a 2 px on, 2 px off dash. With a theme resource
		// cache, colour and clamped width come from its background stroke; if that stroke is null,
		// the paint keeps its default colour and width. Without one, the line is grey and 3 px
		// wide.
		if (dashedPaint == null) {
			dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			DashPathEffect dpe = new DashPathEffect(new float[] { 2, 2 }, 0);
			dashedPaint.setPathEffect(dpe);
			dashedPaint.setStyle(Paint.Style.STROKE);
			
			if (theme != null && theme.getResourceCache() != null) {
				StrokeStyle stroke = theme.getResourceCache().background;
				if (stroke != null) {
					dashedPaint.setColor(stroke.getColor());
					dashedPaint.setStrokeWidth(clampStrokeWidth(stroke.size));
				}
			} else {
				dashedPaint.setColor(Color.rgb(0x89, 0x89, 0x89));
				dashedPaint.setStrokeWidth(clampStrokeWidth(3));
			}
		}
		return dashedPaint;
	}
	
	public static boolean isCustomFontAvailable(Context context) {
		// Returns true only when init has stored a context and the current language is
		// right-to-left; any error gives false.
		try {
			if (appContext != null) {
				String language = LanguageManager.getCurrentLanguage(context);
				if (!TextUtils.isEmpty(language) && LanguageManager.isRightToLeft(language))
					return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Does the same directory lookup as applyCustomFont but returns the typeface without caching
	 * it. It returns null when no suitable file exists or loading fails.
	 */
	public static Typeface loadCustomTypeface(Context context) {
		if (context != null) {
			try {
				File dir = context.getDir("fonts", 0);
				if (dir != null) {
					File[] list = dir.listFiles();
					if (list != null && list.length > 0) {
						File firstEntry = list[0];
						int versionNumber = 4;
						try { //get the version number
							versionNumber = Integer.parseInt(android.os.Build.VERSION.SDK);
						} catch (Exception e) {
						}
						if (firstEntry.getName().startsWith("font") && versionNumber > 3) {
							return Typeface.createFromFile(list[0]);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static void resetPaints() {
		// After this, each factory rebuilds its paint from the current theme and preferences on
		// its next call. customFontActive and appContext are kept.
		defaultPaint = null;
		labelPaint = null;
		hintPaint = null;
		trailPaint = null;
		cursorPaint = null;
		solidPaint = null;
		dashedPaint = null;
		strokePaint = null;
		clearPaint = null;
		
		try {
			if (typefaces != null) {
				typefaces.clear();
				typefaces = null;
			}
			if (paintCache != null) {
				paintCache.clear();
				paintCache = null;
			}
		} catch (Exception ex) {
		}
	}
}
