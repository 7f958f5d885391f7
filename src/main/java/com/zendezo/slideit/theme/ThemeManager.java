/*
 * Finds, lists and loads keyboard themes, each defined by a ThemeProperties.xml file plus drawable
 * folders. Themes come from app assets, from folders in the app-private theme directory, or from a
 * theme folder on external storage, numbered 2, 3 and 4; 1 means built-in resources reached
 * through empty paths. loadCurrentTheme reads the stored keyboard-theme path, parses it with
 * ThemeParser and initializes the result with the ThemeResources map, falling back to the bundled
 * default. The listing methods build ThemeInfo entries and flag the one named in the used-theme
 * preference. Most methods catch exceptions and return null, false or their input rather than
 * throw.
 */
package com.zendezo.slideit.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendezo.slideit.DefaultConfig;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ThemeManager
{
  private final String tag = "ThemeManager";
  /**
   * Each entry must end with a slash, because file names are appended to it directly.
   */
  private static final String[] themeFolders = DefaultConfig.themeDirectories;
  private Context context;

  public ThemeManager(Context context)
  {
    this.context = context;
  }

  /**
   * loadCurrentTheme treats any stored path that starts with Theme as an asset path, so this value
   * selects the asset loader.
   */
  public static String defaultThemePath() {
    return "Theme/Default/ThemeProperties.xml";
  }

  /**
   * For example, "com.zendezo.slideit.skin.classic" becomes "classic". A null input throws inside
   * replace and yields "".
   */
  public static String stripSkinPrefix(String str) {
    String result = "";
    try {
      result = str.replace("com.zendezo.slideit.skin.", "");
    }
    catch (Exception ex) {
    }
    return result;
  }

  /**
   * For example, /x/theme/blue/ThemeProperties.xml becomes /x/theme/blue/ThemeProperties_land.xml
   * only when landscape is requested and that file exists; otherwise the input is returned
   * unchanged.
   */
  private String landPropertiesPath(String ppath, boolean landScapeMode) {
    if (landScapeMode)
      try {
        String lpath = ppath.replace("ThemeProperties.xml", "") + "ThemeProperties_land.xml";

        File f = new File(lpath);
        if ((f != null) && (f.exists())) {
          ppath = lpath;
        }

      }
      catch (Exception ex)
      {
      }
    return ppath;
  }

  /**
   * With fromAndroid set, the classic entry may be appended before sorting. Collections.sort needs
   * mutually Comparable elements, and any failure is swallowed so the list is still returned.
   */
  public static List sortThemes(Context con, List themelist, boolean fromAndroid)
  {
    List tl = themelist;
    try {
      if (fromAndroid) {
        addClassicTheme(con, tl, new PreferenceStore().getString(con, "zendezo.slideit_theme_used", ""));
      }
      if ((tl != null) && (tl.size() > 1)) {
        Collections.sort(tl);
      }
    }
    catch (Exception ex) {
    }
    return tl;
  }

  /**
   * Resets the used-theme preference only when it currently equals themeDescription; if either
   * value is empty, the preference is left as it is.
   */
  public static void clearUsedTheme(Context con, String themeDescription) {
    try {
      PreferenceStore ps = new PreferenceStore();
      String usedTheme = ps.getString(con, "zendezo.slideit_theme_used", "");
      if ((!TextUtils.isEmpty(usedTheme)) && (!TextUtils.isEmpty(themeDescription)) && (usedTheme.equals(themeDescription)))
      {
        ps.putString(con, "zendezo.slideit_theme_used", "");
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Stores the theme's folder name. For .../theme/blue/ThemeProperties.xml, removing the suffix
   * gives .../theme/blue, and the text after the last slash is blue. With clear set, the classic
   * description is stored instead.
   */
  public static void saveUsedTheme(Context con, String ppath, boolean clear) {
    try {
      String dsc = "";

      if (clear) {
        dsc = "com.zendezo.slideit.skin.classic";
      } else {
        String tmp = ppath.replace("/ThemeProperties.xml", "");
        int idx = tmp.lastIndexOf("/");
        // A path with no slash, or one ending in a slash, leaves dsc empty, so nothing is written.
        if ((idx >= 0) && (idx + 1 < tmp.length())) {
          dsc = tmp.substring(idx + 1, tmp.length());
        }
      }

      if (!TextUtils.isEmpty(dsc))
        new PreferenceStore().putString(con, "zendezo.slideit_theme_used", dsc);
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Adds a flagged Classic entry in mode 3 only when the used theme is the classic description and
   * no folder of that name exists in the private theme directory. When that folder does exist, the
   * used-theme preference is cleared instead.
   */
  private static void addClassicTheme(Context con, List tl, String usedTheme) {
    if ((!TextUtils.isEmpty(usedTheme)) && (usedTheme.equals("com.zendezo.slideit.skin.classic"))) {
      String ppath = con.getDir("theme", Context.MODE_PRIVATE).getPath() + "/" + "com.zendezo.slideit.skin.classic";
      File tf = new File(ppath);
      if (!tf.exists()) {
        if (tl == null) {
          tl = new ArrayList(2);
        }

        ThemeInfo ti = new ThemeInfo(1, "Classic", "Good ol' SlideIT");
        ti.setThemeMode(3);
        ti.setDescription("com.zendezo.slideit.skin.classic");
        ti.setFlagged(true);
        tl.add(ti);
      }
      else {
        new PreferenceStore().putString(con, "zendezo.slideit_theme_used", "");
      }
    }
  }

  /**
   * skinDir must end with a slash because drawable-land is appended directly. Landscape is enabled
   * only when that folder lists at least one name, and those names are recorded on the theme.
   */
  private void loadLandscapeFiles(Theme t, String skinDir) {
    try {
      String landdir = skinDir + "drawable-land";
      File tf = new File(landdir);
      if ((tf == null) || (!tf.exists()) || (!tf.isDirectory())) return;

      String[] filenames = tf.list();
      if ((filenames != null) && (filenames.length > 0))
      {
        int len = filenames.length;
        HashSet fset = new HashSet(len);
        for (int i = 0; i < len; i++) {
          fset.add(filenames[i]);
        }

        t.setLandscapeDrawableNames(fset);
        t.setLandscape(true);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Parses the header of each asset folder's ThemeProperties.xml into a ThemeInfo in mode 2. A
   * folder whose file is missing or fails to parse is skipped without affecting the others.
   */
  private void loadAssetThemes(List tl) {
    try {
      AssetManager am = this.context.getAssets();
      if (themeFolders == null) return;

      int len = themeFolders.length;
      ThemeParser tp = new ThemeParser();
      for (int i = 0; i < len; i++) {
        String tdir = themeFolders[i];
        String ppath = tdir + "ThemeProperties.xml";
        InputStream stream = null;
        try {
          stream = am.open(ppath);
          ThemeInfo ti = tp.parseInfo(stream);
          if (ti != null) {
            ti.setPropFilePath(ppath);
            ti.setThemeMode(2);
            tl.add(ti);
          }
        }
        catch (Exception ex) {
        } finally {
          // Closing in finally releases the asset stream even when parsing throws.
          if (stream != null)
            try {
              stream.close();
            }
            catch (Exception ex) {
            }
        }
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Treats each direct child of tdir as a candidate theme folder; children that are not
   * directories are rejected inside addThemeFromDir.
   */
  private void scanThemeDir(List tl, File tdir, int themetype, boolean highOnly, boolean includeLevelVersion, String usedTheme) {
    try {
      if ((tdir == null) || (!tdir.exists()) || (!tdir.isDirectory())) {
        return;
      }
      File[] subfiles = tdir.listFiles();

      if ((subfiles != null) && (subfiles.length > 0)) {
        int len = subfiles.length;
        for (int i = 0; i < len; i++)
          addThemeFromDir(tl, subfiles[i], themetype, highOnly, includeLevelVersion, usedTheme);
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Builds the path stored as the keyboard-theme preference. Type 3 resolves under the private
   * theme directory, so blue gives <private dir>/blue/ThemeProperties.xml. Type 2 appends the file
   * name to an asset folder prefix, type 4 resolves under the external-storage theme folder, and
   * type 1 stores an empty string, which loadCurrentTheme reads as the default. Any other type
   * writes nothing and returns false.
   */
  public static boolean setThemePreference(Context context, String path, int pathType) {
    boolean result = false;
    try {
      String ppath = null;
      if (pathType == 3) {
        File themeDir = context.getDir("theme", Context.MODE_PRIVATE);
        ppath = themeDir.getPath() + "/" + path + "/" + "ThemeProperties.xml";
      } else if (pathType == 2) {
        ppath = path + "ThemeProperties.xml";
      } else if (pathType == 4) {
        File sdCardDir = Environment.getExternalStorageDirectory();
        ppath = sdCardDir.getPath() + "/SlideIT/theme/" + path + "/" + "ThemeProperties.xml";
      } else if (pathType == 1) {
        ppath = "";
      } else {
        return result;
      }

      Preferences2.putString(context, context.getResources().getString(R.string.pref_kbdtheme_key), ppath);
      result = true;
    }
    catch (Exception ex) {
      result = false;
    }
    return result;
  }

  /**
   * Accepts only a non-null theme whose keyboard mode is 3 or higher.
   */
  public static boolean isValidTheme(Theme theme) {
    return (theme != null) && (theme.getKeyboardMode() >= 3);
  }

  /**
   * A folder, given without a trailing slash, counts as complete when it holds ThemeProperties.xml
   * and a drawable subfolder with at least 15 entries.
   */
  public static boolean isCompleteTheme(String path, SparseArray rm) {
    boolean result = false;
    try {
      String ppath = path + "/" + "ThemeProperties.xml";
      if (new File(ppath).exists()) {
        if (rm == null) {
          rm = ThemeResources.buildResourceMap();
        }
        String ddir = path + "/" + "drawable";
        File tf = new File(ddir);
        if ((tf.exists()) && (tf.isDirectory())) {
          String[] names = tf.list();
          if ((names != null) && (names.length >= 15))
            result = true;
        }
      }
    }
    catch (Exception ex)
    {
    }
    return result;
  }

  /**
   * Copies the values stored under keys id1, id2 and so on from the default asset theme's extra
   * attributes into an array sized by the map's entry count. Three entries give [id1, id2, id3].
   * Returns null when the asset cannot be opened or parsed.
   */
  public static int[] readIdTable(Context context) {
    int[] ids = null;
    InputStream stream = null;
    try {
      ThemeParser tp = new ThemeParser();
      AssetManager am = context.getAssets();
      stream = am.open("Theme/Default/ThemeProperties.xml");
      HashMap ht = tp.parseExtraAttributes(stream);
      if (ht != null) {
        int len = ht.size();
        ids = new int[len];
        for (int i = 0; i < len; i++)
          ids[i] = ((Integer)ht.get("id" + Integer.toString(i + 1))).intValue();
      }
    }
    catch (Exception ex)
    {
    }
    finally {
      if (stream != null)
        try {
          stream.close();
        }
        catch (Exception ex)
        {
        }
    }
    return ids;
  }

  /**
   * Returns null instead of throwing when the asset is missing or cannot be parsed;
   * loadCurrentTheme relies on that to fall back to the default.
   */
  private Theme loadAssetTheme(String propertiesFile) {
    Theme theme = null;
    InputStream stream = null;
    try {
      ThemeParser tp = new ThemeParser();
      AssetManager am = this.context.getAssets();
      stream = am.open(propertiesFile);
      theme = tp.parseTheme(stream);
    }
    catch (Exception ex) {
      theme = null;
    }
    finally {
      if (stream != null)
        try {
          stream.close();
        }
        catch (Exception ex)
        {
        }
    }
    return theme;
  }

  /**
   * Uses the landscape properties file when it is requested and present; returns null on any read
   * or parse failure.
   */
  private Theme loadFileTheme(String propertiesFile, boolean landScapeMode)
  {
    Theme theme = null;
    InputStream stream = null;
    try {
      propertiesFile = landPropertiesPath(propertiesFile, landScapeMode);
      ThemeParser tp = new ThemeParser();
      stream = new FileInputStream(propertiesFile);
      theme = tp.parseTheme(stream);
    }
    catch (Exception ex) {
      theme = null;
    }
    finally {
      if (stream != null)
        try {
          stream.close();
        }
        catch (Exception ex)
        {
        }
    }
    return theme;
  }

  /**
   * Parses the first .xml file in tdir that yields a ThemeInfo, notes whether a drawable subfolder
   * exists, and adds the entry according to the level flags.
   */
  private void addThemeFromDir(List tl, File tdir, int themetype, boolean highOnly, boolean includeLevelVersion, String usedTheme) {
    try { if ((tdir == null) || (!tdir.exists()) || (!tdir.isDirectory())) {
        return;
      }
      boolean drawableFound = false;

      File[] subfiles = tdir.listFiles();
      String finalPath = null;
      ThemeInfo ti = null;
      String themeDescription = tdir.getName();
      if ((subfiles != null) && (subfiles.length > 0)) {
        int len = subfiles.length;
        for (int i = 0; i < len; i++) {
          File subfile = subfiles[i];
          if (subfile != null) {
            if (subfile.isDirectory())
            {
              if ("drawable".equals(subfile.getName())) {
                drawableFound = true;
              }
              continue;
            }

            String fileName = subfile.getName();
            // Once an info has been parsed, the remaining xml files are skipped, so the first
            // parsable file in listFiles order wins.
            if ((TextUtils.isEmpty(fileName)) || 
              (!fileName.endsWith(".xml")) || 
              (ti != null)) continue;
            // An open or parse exception here reaches only the outer catch, which abandons the
            // whole folder.
            InputStream stream = new FileInputStream(subfile);
            ThemeParser tp = new ThemeParser();
            try {
              ti = tp.parseInfo(stream);
            } finally {
              try {
                stream.close();
              }
              catch (Exception e) {
              }
            }

            if (ti != null) {
              finalPath = subfile.getPath();
              continue;
            }

          }

        }

      }

      if (ti != null) {
        ti.setPropFilePath(finalPath);
        ti.setDescription(themeDescription);
        ti.setThemeMode(themetype);

        // a high level theme needs its own drawable folder
        boolean highLevel = ti.isHighLevel() && drawableFound;

        // Only entries added by the second branch can be flagged as the used theme. When highOnly
        // is false, as in listInstalledThemes, a high-level entry is kept only if it also reports
        // itself as low level.
        if (highOnly && highLevel)
          tl.add(ti);
        else if (includeLevelVersion && (!highLevel || ti.isLowLevel())) {
          tl.add(ti);
          if ((!TextUtils.isEmpty(usedTheme)) && (!TextUtils.isEmpty(themeDescription)) && (themeDescription.equals(usedTheme)))
          {
            ti.setFlagged(true);
          }
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * True when the private theme directory holds any entry, file or folder. getDir creates the
   * directory when it is missing, so a missing directory reads as empty.
   */
  public static boolean hasInstalledThemes(Context context) {
    boolean result = false;
    try {
      File themeDir = context.getDir("theme", Context.MODE_PRIVATE);
      if ((themeDir != null) && (themeDir.exists()) && (themeDir.isDirectory())) {
        String[] names = themeDir.list();
        if ((names != null) && (names.length > 0))
          result = true;
      }
    }
    catch (Exception ex)
    {
    }
    return result;
  }

  /**
   * Tries the store search first and opens the web page only when no activity handles that intent;
   * every other failure is dropped. NEW_TASK lets this start from a context that is not an
   * activity.
   */
  public static void openThemeMarket(Context context) {
    try {
      Uri uri = Uri.parse("market://search?q=skin+addon%20Sample+Vendor");
      Intent myIntent = new Intent("android.intent.action.VIEW", uri);
      myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(myIntent);
    } catch (ActivityNotFoundException ex) {
      try {
        Uri uri = Uri.parse("http://data.vendor.example/Android/skins/");
        Intent webIntent = new Intent("android.intent.action.VIEW", uri);
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(webIntent);
      }
      catch (Exception e) {
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Returns true as soon as any configured asset folder equals the classic prefix; a null folder
   * list is caught and yields false.
   */
  public static boolean hasClassicAssets() {
    boolean result = false;
    try {
      int len = themeFolders.length;
      for (int i = 0; i < len; i++) {
    	  if ("Theme/Classic/".equals(themeFolders[i])) {
            return true;
          }
      }

    }
    catch (Exception ex)
    {
    }

    return result;
  }

  private Theme loadDefaultTheme() {
    Theme theme = null;
    InputStream stream = null;
    try {
      ThemeParser tp = new ThemeParser();
      AssetManager am = this.context.getAssets();

      stream = am.open("Theme/Default/ThemeProperties.xml");
      theme = tp.parseTheme(stream);
    } catch (Exception ex) {
      // the built-in theme is used when the asset cannot be read
      theme = Theme.createDefault(true);
    } finally {
      if (stream != null)
        try {
          stream.close();
        }
        catch (Exception ex)
        {
        }
    }
    return theme;
  }

  /**
   * Loads the default theme, initializes it and rewrites the keyboard-theme preference. Drawable
   * mode 0 initializes it as an asset theme (mode 2) rooted at Theme/Default/ and stores its path.
   * Any other drawable mode initializes it as mode 1 with empty paths and stores an empty string.
   */
  private Theme fallbackToDefault() {
    Theme theme = null;
    try {
      theme = loadDefaultTheme();
      if (theme != null) {
        Resources res = this.context.getResources();
        String tpath = "";
        int drawableMode = theme.getDrawableMode();
        String mypackagename = this.context.getPackageName();
        SparseArray resourceMap = ThemeResources.buildResourceMap();
        if (drawableMode == 0) {
          tpath = defaultThemePath();
          theme.init(2, resourceMap, "Theme/Default/", "Theme/Default/drawable/", mypackagename);
        }
        else {
          theme.init(1, resourceMap, "", "", mypackagename);
        }
        Preferences2.putString(this.context, res.getString(R.string.pref_kbdtheme_key), tpath);
      }
    }
    catch (Exception ex)
    {
    }
    return theme;
  }

  /**
   * Picks the source from the stored path. Paths starting with Theme are assets (mode 2), paths
   * under the private theme directory are mode 3, and other file paths are mode 4. An invalid file
   * theme is replaced by the default asset theme, and its folder name is saved as the used theme.
   */
  public Theme loadCurrentTheme(boolean landScapeMode) {
    SparseArray resourceMap = ThemeResources.buildResourceMap();
    String themePath = Preferences2.getOrCreate(context).keyboardTheme;
    String mypackagename = this.context.getPackageName();
    Theme theme = null;
    if (TextUtils.isEmpty(themePath)) {
      theme = fallbackToDefault();
    } else {
      String tpath = themePath;
      int keyboardMode = 0;
      if (tpath.startsWith("Theme")) {
        theme = loadAssetTheme(tpath);
        keyboardMode = 2;
      } else {
        File themeDir = this.context.getDir("theme", Context.MODE_PRIVATE);
        keyboardMode = 3;
        // A path outside the private directory, such as one on external storage, becomes mode 4.
        if ((themeDir != null) && (!tpath.startsWith(themeDir.getPath())))
          keyboardMode = 4;
        theme = loadFileTheme(tpath, landScapeMode);

        if (!isValidTheme(theme)) {
          setThemePreference(this.context, "Theme/Default/", 2);
          theme = loadAssetTheme("Theme/Default/ThemeProperties.xml");
          saveUsedTheme(this.context, tpath, false);

          keyboardMode = 2;
          tpath = "Theme/Default/ThemeProperties.xml";
        }
      }

      if (theme != null) {
        int mode = theme.getDrawableMode();
        if (mode == 0) {
          // Removing the file name leaves the folder with its trailing slash:
          // Theme/Default/ThemeProperties.xml becomes Theme/Default/, and drawables then resolve
          // under Theme/Default/drawable/.
          themePath = tpath.replace("ThemeProperties.xml", "");
          theme.init(keyboardMode, resourceMap, themePath, themePath + "drawable/", mypackagename);
          // Landscape drawables are looked up only for file themes, never for assets.
          if ((landScapeMode) && ((keyboardMode == 3) || (keyboardMode == 4))) {
            loadLandscapeFiles(theme, themePath);
          }
        } else {
          theme.init(1, resourceMap, "", "", mypackagename);
        }
      }
      else {
        // Also reached when the default asset theme fails to load after an invalid file theme was
        // replaced.
        theme = fallbackToDefault();
      }
    }
    return theme;
  }

  /**
   * Collects asset themes first, then private-directory themes (mode 3), then external ones (mode
   * 4), so the result is unsorted and in that order.
   */
  public List listThemes(boolean listAssetSkins, boolean listOwnInternalFolder, boolean listOwnExternalFolder) {
    List tl = new ArrayList();
    if (listAssetSkins) {
      loadAssetThemes(tl);
    }

    PreferenceStore ps = new PreferenceStore();
    String usedTheme = ps.getString(this.context, "zendezo.slideit_theme_used", "");
    if (listOwnInternalFolder) {
      File themeDir = this.context.getDir("theme", Context.MODE_PRIVATE);
      scanThemeDir(tl, themeDir, 3, true, true, usedTheme);
    }

    if (listOwnExternalFolder) {
      File sdCardDir = Environment.getExternalStorageDirectory();
      String sdCardPath = sdCardDir.getPath() + "/SlideIT/theme";
      File ef = new File(sdCardPath);
      scanThemeDir(tl, ef, 4, true, true, usedTheme);
    }
    return tl;
  }

  /**
   * Scans only the private directory with highOnly off, then may append the classic placeholder.
   */
  public List listInstalledThemes() {
    List tl = new ArrayList();
    File themeDir = this.context.getDir("theme", Context.MODE_PRIVATE);

    PreferenceStore ps = new PreferenceStore();
    String usedTheme = ps.getString(this.context, "zendezo.slideit_theme_used", "");

    scanThemeDir(tl, themeDir, 3, false, true, usedTheme);

    addClassicTheme(this.context, tl, usedTheme);

    return tl;
  }
}
