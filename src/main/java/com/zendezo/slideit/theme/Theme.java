/*
 * Holds one keyboard theme: fixed style objects for letter, button, symbol, smiley and extra keys,
 * the slide-letter stroke, button paint, popup and outline data, plus a lookup that resolves
 * drawables by entry id or by file name. drawableMode picks the source: 1 means app resources in
 * packageName, 2 means the app's assets, and any other value means files under themePath, with a
 * drawable-land folder used in landscape for names listed in landscapeDrawableNames. init must run
 * before drawable lookups because it supplies the entry table, paths and name cache, and
 * clearCaches drops them again. The drawable methods are synchronized because they lazily create
 * the shared loader, XML parser, asset manager and cache.
 */
package com.zendezo.slideit.theme;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.SlideKeyboardView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

public class Theme {

    private final String logTag = "Theme";

    /**
     * Defaults match createDefault, but every one of these is overwritten by the constructor.
     */
    private int themeId = 1;
    private int keyboardMode = 1;
    private int drawableMode = 0;
    private String name = "";
    /**
     * Only appears in toString output and is never assigned elsewhere.
     */
    private int drawableGroupId = 1;

    /**
     * Reported by getDensity, while drawable decoding is given baseDensity instead.
     */
    private int density = 240;
    private final int baseDensity = 240;

    private float scale = 1.2f;

    /**
     * Maps a drawable id to its ThemeSource entry, and is filled only through init.
     */
    private SparseArray drawableEntries = null;
    /**
     * Name-to-Drawable cache used by loadDrawableByName when canCache is true; it is created by
     * init with an initial capacity of 10.
     */
    private HashMap drawableCache = null;
    /**
     * Maps a key code to a LabelStyle. getKey consults it before falling back to the built-in
     * styles.
     */
    private HashMap keysById = null;
    /**
     * File names that have a landscape variant in themePath + "drawable-land/"; it only matters
     * while landscape is true and drawableMode is not 1 or 2.
     */
    private HashSet landscapeDrawableNames = null;
    /**
     * Holds mixed values per key. getExtraString and getTextResource each return an entry only
     * when it has their type.
     */
    private SparseArray extraValues = null;

    private String themePath = "";
    private String drawablePathPrefix = "";
    private String packageName = "";
    private boolean landscape = false;
    private AssetManager assets = null;
    private DensityDrawableLoader drawableLoader = null;
    private DrawableXmlParser xmlParser = null;

    private SlideKeyboardView keyboardView = null;
    private KeyTheme background = null;

    private ThemeStyle resourceCache = null;

    private LabelStyle keyLetter = null;
    private LabelStyle keyButton = null;
    private LabelStyle keySymbol = null;
    private LabelStyle keySmile = null;
    private LabelStyle keyExtra = null;
    private PreviewStyle keyTheme = null;
    private StrokeStyle slideLetterPaint = null;

    private ButtonPaintStyle buttonPaint = null;
    private PopupStyle extraData = null;
    private ThemeOutline layoutData = null;

    public Theme(int themeId, int keyboardMode, String name, int density, float scale, KeyTheme bground,
            LabelStyle keyStyleLetter, LabelStyle keyStyleButton, LabelStyle keyStyleSymbol,
            LabelStyle keyStyleSmile, LabelStyle keyStyleExtra, PreviewStyle drawTheme,
            ThemeStyle cache, StrokeStyle paintSlideLetter, ButtonPaintStyle paintButtons,
            PopupStyle extraData, ThemeOutline layoutData) {
        super();
        // Starts in file mode (0), so drawables come from files until init or createDefault sets
        // another mode.
        this.drawableMode = 0;
        this.landscape = false;
        this.themeId = themeId;
        this.keyboardMode = keyboardMode;
        this.name = name;
        this.density = density;
        this.scale = scale;
        this.background = bground;
        this.keyLetter = keyStyleLetter;
        this.keyButton = keyStyleButton;
        this.keySymbol = keyStyleSymbol;
        this.keySmile = keyStyleSmile;
        this.keyExtra = keyStyleExtra;
        this.keyTheme = drawTheme;
        this.resourceCache = cache;
        this.slideLetterPaint = paintSlideLetter;

        this.buttonPaint = paintButtons;
        this.extraData = extraData;
        this.layoutData = layoutData;

    }

    /**
     * Builds the built-in theme: keyboard mode 4, density 240, scale 1.2 and drawable mode 1, so
     * drawables are looked up as app resources and no theme files are read. The key preview style
     * is null. Popup, outline and the key-code map exist only when hasExtras is true; otherwise
     * keysById stays null and getKey can return only the five built-in styles.
     */
    public static Theme createDefault(boolean hasExtras) {
        LabelStyle keyStyleLetter = LabelStyle.defaultWithFonts();
        LabelStyle keyStyleButton = LabelStyle.lightOverlay();
        LabelStyle keyStyleSymbol = LabelStyle.forDarkMode(false);
        LabelStyle keyStyleSmile = LabelStyle.forDarkMode(true);
        LabelStyle keyStyleExtra = LabelStyle.lightOverlay();
        KeyTheme bground = KeyTheme.createDefault();
        ThemeStyle cache = ThemeStyle.createDefault();
        StrokeStyle paintSlideLetter = new StrokeStyle(3f,
                android.graphics.Color.BLUE, -1f);

        ButtonPaintStyle paintButtons = ButtonPaintStyle.createDefault();
        PopupStyle extraData = null;
        ThemeOutline layoutData = null;
        if (hasExtras) {
            extraData = new PopupStyle();
            layoutData = new ThemeOutline();
        }

        Theme defaultTheme = new Theme(1, 4, "Default",
                240, 1.2f,
                bground, keyStyleLetter, keyStyleButton, keyStyleSymbol,
                keyStyleSmile, keyStyleExtra, null,
                cache, paintSlideLetter, paintButtons, extraData, layoutData);
        defaultTheme.drawableMode = 1;
        defaultTheme.themePath = "";
        if (hasExtras) {
            // The button and extra label styles become the per-key map, so code-specific lookups
            // in getKey resolve to them.
            defaultTheme.setKeysById(LabelStyle.toAreaMap(keyStyleButton,
                    keyStyleExtra));
        }
        return defaultTheme;
    }

    public int getKeyboardMode() {
        return keyboardMode;
    }

    public synchronized Drawable getDrawable(Resources res, int resId) {
        return getDrawable(res, resId, true);
    }

    /**
     * Resolves an entry id in three steps. First it returns the preview already stored on an
     * installed entry. Next, outside mode 1, it decodes "<entry name>.png" from assets (mode 2) or
     * from drawablePathPrefix, or in landscape from themePath's drawable-land folder. Finally it
     * falls back to entry.getPriority() as an Android resource id. Ids of 0 or less, an unknown
     * id, or a call before init (drawableEntries is null) end in the outer catch or skip the
     * lookup entirely, and return null.
     */
    public synchronized Drawable getDrawable(Resources res, int resId,
            boolean canCache) {
        Drawable d = null;
        try {
            if (resId > 0) {
                ThemeSource entry = (ThemeSource) drawableEntries.get(resId);
                // An installed entry keeps the first drawable it loads, so later calls skip
                // decoding and ignore canCache.
                if (entry.isInstalled() && entry.getPreview() != null) {
                    return entry.getPreview();
                }
                try {
                    if (drawableMode != 1) {

                        if (drawableLoader == null) {
                            // The loader is created once with the drawableMode current at first
                            // use and is then reused for every later lookup.
                            drawableLoader = new DensityDrawableLoader(res,
                                    baseDensity, drawableMode);
                        }
                        String name = entry.getName() + ".png";
                        if (!TextUtils.isEmpty(name)) {
                            String path = drawablePathPrefix + name;
                            if (drawableMode == 2) {
                                if (assets == null) {
                                    assets = res.getAssets();
                                }
                                InputStream is = assets.open(path);
                                d = drawableLoader.loadFromStream(is, entry,
                                        canCache);

                            } else {
                                if (landscape
                                        && landscapeDrawableNames != null
                                        && landscapeDrawableNames.contains(name)) {
                                    // The landscape override starts from themePath, while the
                                    // portrait path uses the drawablePathPrefix given to init.
                                    path = themePath + "drawable-land/" + name;
                                }
                                d = drawableLoader.loadFile(path, entry,
                                        canCache);
                            }
                        }

                        if (d != null) {
                            if (entry.isInstalled()) {
                                entry.setPreview(d);
                            }
                            return d;
                        }
                    }
                } catch (Exception ex) {
                    // A failed file or asset load is only logged, so control falls through to the
                    // resource-id fallback below.
                    Log.e(logTag, "Failed getDrawable files " + ex.getMessage());
                }
                // Reached when mode is 1, when decoding returned null, or when it threw. A
                // priority of 0 or less means there is no packaged fallback and the result is
                // null.
                int drawId = entry.getPriority();
                if (drawId > 0) {
                    d = res.getDrawable(drawId);
                    if (entry.isInstalled()) {
                        entry.setPreview(d);
                    }
                } else {
                    d = null;
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, "Failed getDrawable " + ex.getMessage());
        }

        return d;
    }

    public synchronized Drawable getDrawableByName(Resources res, String name) {
        // Defaults to no caching but density scaling, and the three-argument form also passes
        // applyDensity as true.
        return getDrawableByName(res, name, false);
    }

    public synchronized Drawable getDrawableByName(Resources res, String name,
            boolean canCache) {
        return loadDrawableByName(res, name, canCache, true);
    }

    /**
     * Looks a drawable up by file name, including its extension. Outside mode 1 it reads themePath
     * + "drawable/" + name from assets or from the file system and decodes it by suffix. In mode 1
     * it resolves the name as a drawable resource in packageName. An empty name returns null at
     * once.
     */
    public synchronized Drawable loadDrawableByName(Resources res, String name,
            boolean canCache, boolean applyDensity) {
        Drawable d = null;
        try {
            if (TextUtils.isEmpty(name)) {
                return d;
            }

            // A cache hit returns before any mode check, so a cached drawable wins even if the
            // mode changed since it was stored.
            if (canCache && drawableCache != null) {
                d = (Drawable) drawableCache.get(name);
                if (d != null) {
                    return d;
                }
            }

            if (drawableMode != 1) {

                if (drawableLoader == null) {
                    drawableLoader = new DensityDrawableLoader(res, baseDensity, drawableMode);
                }

                String path = themePath + "drawable/" + name;
                InputStream is = null;
                if (drawableMode == 2) {
                    if (assets == null) {
                        assets = res.getAssets();
                    }
                    is = assets.open(path);
                } else {
                    if (landscape && landscapeDrawableNames != null
                            && landscapeDrawableNames.contains(name)) {
                        path = themePath + "drawable-land/" + name;
                    }
                    is = new FileInputStream(path);
                }

                // The ".9.png" check must precede the generic branch because such names also end
                // in ".png". Those go to decodeStream with the Resources, while ".xml" files are
                // parsed as drawable definitions.
                if (name.endsWith(".9.png")) {
                    d = drawableLoader.decodeStream(is, res);
                } else if (name.endsWith(".xml")) {
                    if (xmlParser == null) {
                        xmlParser = new DrawableXmlParser();
                    }
                    // The parser gets the same mode, paths and landscape set so that files
                    // referenced from the XML resolve the way this method does.
                    d = xmlParser.loadDrawable(is, drawableLoader, assets,
                            applyDensity, themePath, drawableMode, landscape,
                            landscapeDrawableNames);
                } else {
                    d = drawableLoader.loadFromStream(is, null, applyDensity);
                }

            } else if (drawableMode == 1) {
                // Strips a trailing ".png" to get the resource name, e.g. "key_bg.png" becomes
                // "key_bg". Other names are used unchanged.
                int resId = res.getIdentifier(name.endsWith(".png")
                        ? name.substring(0, name.length() - 4) : name,
                        "drawable", packageName);
                if (resId > 0) {
                    d = res.getDrawable(resId);
                }
            }

            // Only non-null results are cached. Without a prior init drawableCache is null, the
            // put throws, and the catch below still returns the decoded drawable.
            if (canCache && d != null) {
                drawableCache.put(name, d);
            }

            return d;
        } catch (Exception e) {

        }
        // Every exception is swallowed, and d is returned as it stood at that point: null unless
        // the failure came after decoding.
        return d;
    }

    /**
     * Returns the style for a key. A style mapped to the key area's code takes priority, then the
     * code argument is checked. Both are considered only when they exceed
     * KeyArea.LETTERS_AREA.code; otherwise the result is null. For example, with a null key and
     * code 151, the result is keyButton, provided 151 is above that threshold.
     */
    public LabelStyle getKey(KeyArea key, int code) {
        LabelStyle keyStyleOut = null;
        try {
            // A null key counts as code 0, which skips the area lookup.
            int k = 0;
            if (key != null) {
                k = key.code;
            }
            if (keysById != null && k > KeyArea.LETTERS_AREA.code) {
                keyStyleOut = (LabelStyle) keysById.get(k);
            }

            // codes 150-154 select the built-in key styles
            if (keyStyleOut == null && code > KeyArea.LETTERS_AREA.code) {
                if (code == 150) {
                    keyStyleOut = keyLetter;
                } else if (code == 151) {
                    keyStyleOut = keyButton;
                } else if (code == 152) {
                    keyStyleOut = keySymbol;
                } else if (code == 153) {
                    keyStyleOut = keySmile;
                } else if (code == 154) {
                    keyStyleOut = keyExtra;
                } else {
                    // Codes other than 150-154 are looked up in the per-key map and give null when
                    // no map has been set.
                    if (keysById != null) {
                        keyStyleOut = (LabelStyle) keysById.get(code);
                    }
                }
            }
            return keyStyleOut;
        } catch (Exception ex) {

        }

        return keyStyleOut;
    }

    public String getExtraString(int key) {
        try {
            if (extraValues != null) {
                Object obj = extraValues.get(key);
                // A value stored under the key with another type, such as ThemeBackgroundData,
                // gives null here rather than an exception.
                if (obj != null && obj instanceof String) {
                    return (String) obj;
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Sets the drawable source and replaces the name cache with an empty one. The entry table is
     * kept by reference, not copied, so later changes to it are seen here. It must be called
     * before id-based drawable lookups.
     */
    public void init(int mode, SparseArray mDrawables, String path,
            String assetsPath, String packageName) {
        drawableMode = mode;
        drawableEntries = mDrawables;
        themePath = path;
        drawablePathPrefix = assetsPath;
        this.packageName = packageName;
        drawableCache = new HashMap(10);
    }

    public void setExtraValues(SparseArray extraValues) {
        this.extraValues = extraValues;
    }

    public void setKeyboardView(SlideKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void setKeysById(HashMap keysById) {
        this.keysById = keysById;
    }

    public void setLandscapeDrawableNames(HashSet landscapeDrawableNames) {
        this.landscapeDrawableNames = landscapeDrawableNames;
    }

    public int getDrawableMode() {
        return drawableMode;
    }

    public ThemeBackgroundData getTextResource(int key) {
        try {
            if (extraValues != null) {
                Object obj = extraValues.get(key);
                // Like getExtraString, this only returns values of the matching type, so a String
                // under the same key gives null.
                if (obj != null && obj instanceof ThemeBackgroundData) {
                    return (ThemeBackgroundData) obj;
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getDensity() {
        return density;
    }

    public float getScale() {
        return scale;
    }

    public String getName() {
        return name;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * Comes from the attached keyboard view, so it is null until setKeyboardView has been called.
     */
    public Bitmap getBackgroundBitmap() {
        if (keyboardView != null) {
            return keyboardView.getBackgroundKBD();
        }
        return null;
    }

    public KeyTheme getBackground() {
        return background;
    }

    public LabelStyle getKeyLetter() {
        return keyLetter;
    }

    public LabelStyle getKeyButton() {
        return keyButton;
    }

    public LabelStyle getKeySymbol() {
        return keySymbol;
    }

    public LabelStyle getKeySmile() {
        return keySmile;
    }

    public PreviewStyle getKeyTheme() {
        return keyTheme;
    }

    public ThemeStyle getResourceCache() {
        return resourceCache;
    }

    public StrokeStyle getSlideLetterPaint() {
        return slideLetterPaint;
    }

    public PopupStyle getExtraData() {
        return extraData;
    }

    public ThemeOutline getLayoutData() {
        return layoutData;
    }

    public ButtonPaintStyle getButtonPaint() {
        return buttonPaint;
    }

    /**
     * Empties the shared collections in place before dropping the references, so any caller still
     * holding the same SparseArray, map or set sees it emptied too. After this, id-based lookups
     * return null until init runs again.
     */
    public void clearCaches() {
        try {
            if (drawableEntries != null) {
                drawableEntries.clear();
            }
            if (drawableCache != null) {
                drawableCache.clear();
            }

            if (keysById != null) {
                keysById.clear();
            }

            if (landscapeDrawableNames != null) {
                landscapeDrawableNames.clear();
            }

            if (resourceCache != null) {
                // The style cache is recycled but the field is kept, so getResourceCache still
                // returns the same object afterwards.
                resourceCache.recycle();
            }

            keyboardView = null;
            assets = null;
            drawableLoader = null;
            drawableEntries = null;
            drawableCache = null;
            keysById = null;
            landscapeDrawableNames = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Calls toString on the letter, button, symbol, smiley and slide-letter styles, so each must
     * be non-null. createDefault supplies all of them.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append(name);
        sb.append(" mThemeID=");
        sb.append(this.themeId);
        sb.append(" mDrawableGroupID=");
        sb.append(this.drawableGroupId);
        sb.append(" mPathTheme=");
        sb.append(this.themePath);

        sb.append("\n");

        sb.append("KeyLetter= ");
        sb.append(keyLetter.toString());

        sb.append("\n");

        sb.append("KeyButton= ");
        sb.append(keyButton.toString());

        sb.append("\n");

        sb.append("mKeySymbol= ");
        sb.append(keySymbol.toString());

        sb.append("\n");

        sb.append("mKeySmile= ");
        sb.append(keySmile.toString());

        sb.append("\n");

        sb.append("mPaintSlideLetter= ");
        sb.append(slideLetterPaint.toString());

        sb.append("\n");

        return sb.toString();
    }
}
