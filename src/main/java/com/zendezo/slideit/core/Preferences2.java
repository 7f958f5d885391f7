/*
 * Keeps the keyboard's settings in the private "prefslideit" SharedPreferences file and exposes
 * them two ways: as public fields on one lazily built shared instance, and through static get and
 * put helpers that catch failures and fall back to a default. getOrCreate builds the instance, and
 * its constructor calls loadPreferences to copy every stored value into a field. If loading
 * throws, resetPreferences clears the file but keeps a few values, then setDefaults writes any key
 * that is still absent. setDefaults only adds missing keys, so stored choices survive, and it also
 * migrates an old space-sliding key. recordRegistration and recordVersion store "time,versionCode"
 * pairs only when they see a newer version code.
 */
package com.zendezo.slideit.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.DefaultConfig;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.preference.AnimationStyle;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.preference.PrefSymbolsLayouts;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.preference.AutoSpaceMode;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.util.Map;

public class Preferences2 {

	/**
	 * Read from the literal key "imerunning", which resetPreferences also reads and writes back
	 * after clearing.
	 */
	public boolean imeRunning=false;
	/**
	 * Holds the stored "time,versionCode" text. loadPreferences fills it, and recordVersion
	 * replaces it when it records a newer code.
	 */
	private String registrationVersion="";
	public long timeDemoMsg=0;
	public boolean sttInstalled=true;
	
	public int keyboardMode=0;

	public String keyboardTheme ="Theme/Default/ThemeProperties.xml";
	/**
	 * These scale getters run when the object is built, which is before loadPreferences calls
	 * ScreenMetrics.update. loadPreferences then replaces both values with the stored heights, or
	 * with 1.2/1.0 on a phone and 0.7/0.7 on a tablet.
	 */
	public float kbdHeightPortrait=ScreenMetrics.getFontScale();
	public float kbdHeightLandscape=ScreenMetrics.getRowScale();
	public int kbdWidthPortrait=0;
	public int kbdWidthLandscape=0;
	public int kbdPositionPortrait=0;
	public int kbdPositionLandscape=0;
	public int arrowPadModePortrait=PrefDefaults.arrowPadModePortraitDefault;
	public int arrowPadModeLandscape=PrefDefaults.arrowPadModeLandscapeDefault;
	public float kbdAlpha=(1f);
	public boolean sttShowButton=(true);
	public int sttButtonPosition=PrefDefaults.sttButtonPositionDefault;
	public String sttComponent="defaultstt";
	public boolean sttResult=(true);
	public boolean displayTip=(true);
	public boolean componentDial=(true);
	public boolean componentSms=(true);
	public int spaceSliding=PrefDefaults.spaceSlidingDefault;
	public boolean spaceTapping=(true);
	public boolean autoCap=(true);
	public boolean autoQuickDot=(true);
	public boolean autoCorrection=(true);
	public boolean autoReviveWord=(true);
	public boolean numberSuggestion=(true);
	public boolean doubleClickAbc=(true);
	public boolean autoSwapSpace=(true);
	public int slidingBackspace=PrefDefaults.slidingBackspaceDefault;
	public boolean continueTapping=(true);
	public int solutionsMode=PrefDefaults.solutionsModeDefault;
	public int longPressTime=(550);
	
	public int diacriticMode=PrefDefaults.diacriticModeDefault;
	public int shortcutOption=PrefDefaults.shortcutOptionDefault;
	public String emailUser="";
	public int enterMode=PrefDefaults.enterModeDefault;
	public String languageCurrent="eng";
	public String languageUsing="";
	public boolean langButton=(true);
	public boolean directionalDrawString=(false);
	public boolean joiningLetters=(false);		
	public boolean notificationSound=(false);
	public float soundVolume=(0.1f);
	public boolean notificationVibrate=(true);
	public int vibrateDuration=(20);
	public int slideTrailEffect=PrefDefaults.slideTrailEffectDefault;
	/**
	 * The -1 default is repeated in setDefaults, loadPreferences and clearLayoutPreferences, so
	 * all four places must change together.
	 */
	public float slideTrailWidth=(-1);
	public int displaySlide=(40);
	public boolean arrowsVolume = (false);
	public boolean extractViewMode= (true);
	public String uiLanguage="langLocale";
	public String symbolsLayouts="";
	public boolean showLetterPopup=(true);
    public boolean aiTypeUse = true;
    public boolean afterTappingSuggestions = (true);
    public boolean afterSlidingSuggestions= (false);
    public boolean displayBestSuggestion= (true);
    public boolean slideOnSpaceForNextWord= (true);
	
	/**
	 * Set only by getOrCreate and cleared by reset. Static methods that change a stored value also
	 * update this instance when it exists, so the fields stay in step without a reload.
	 */
	private static Preferences2 sharedInstance;
	
	/**
	 * Returns null before the first getOrCreate and after reset. Callers that may run earlier must
	 * check for null.
	 */
	public static Preferences2 getInstance(){
		return sharedInstance;
	}
	
	/**
	 * The first call loads everything from storage. Later calls return the same object even when
	 * given a different Context.
	 */
	public static Preferences2 getOrCreate(Context context){
        if (sharedInstance==null){
            sharedInstance=new Preferences2(context);
        }
        return sharedInstance;
    }
	
	/**
	 * A ClassCastException comes from a stored key holding a different type than its getter asks
	 * for, for example an int saved where getBoolean reads. Both branches log and then rebuild the
	 * file. The fields are not loaded again afterwards, so they keep their initializer values or
	 * whatever was read before the exception.
	 */
	private Preferences2(Context context){
		try{
			loadPreferences(context);
		}catch(ClassCastException e){
			Log.e("PreferencesSlideIT", "ClassCastException Failed loadPreferences "+e.getMessage());
			resetPreferences(context);
		}catch(Exception e){
			Log.e("PreferencesSlideIT", "Failed loadPreferences "+e.getMessage());
			resetPreferences(context);
		}
	}
	
	/**
	 * Returns 0 both when the key is missing and when the read throws, so a stored 0 cannot be
	 * told apart from a failure.
	 */
	public static long getLong2(Context con, String key){
		long val=0;
		try {
			val=con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getLong(key, 0);
		} catch (Exception e) {
			
		}
		return val;
	}
	
	/**
	 * Same as getLong2, but the caller picks the value returned for a missing key or a failed
	 * read.
	 */
	public static long getLongOrDefault(Context con, String key, long defaultValue){
		long val=defaultValue;
		try {
			val=con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getLong(key, defaultValue);
		} catch (Exception e) {
			
		}
		return val;
	}
	
	/**
	 * Returns def for a missing key, for a non-int value (the ClassCastException is caught), or
	 * for any other failure.
	 */
	public static int getInt2(Context con, String key, int def){
		int val=def;
		try {
			val=con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getInt(key, def);
		} catch (Exception e) {
			
		}
		return val;
	}
	
	/**
	 * Returns def when the key is absent, holds another type, or cannot be read.
	 */
	public static float getFloat2(Context con, String key, float def){
		float val=def;
		try {
			val=con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getFloat(key, def);
		} catch (Exception e) {
			
		}
		return val;
	}
	
	/**
	 * Unlike the other getters, a failure here is logged before def is returned.
	 */
	public static boolean getBoolean2(Context con, String key, boolean def){
		boolean val=def;
		try {
			val=con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getBoolean(key, def);
		} catch (Exception e) {
			Log.e("Preferences", "Failed getBoolean "+e.getMessage());
		}
		return val;
	}
	
	/**
	 * Returns a raw Map of every key in the file, or null if the read throws. Callers must handle
	 * null.
	 */
	public static Map getAll2(Context con){
		Map map=null;
        try {            
                map=con.getSharedPreferences("prefslideit", (Context.MODE_PRIVATE)).getAll();            
        } catch (Exception e) {
            
        }
        return map;
	}
	
	/**
	 * Gives "" for a missing key but null if the read throws, so callers have to accept both.
	 */
	public static String getString2(Context con, String key){
		String val=null;
		try{
			val = con.getSharedPreferences("prefslideit", (Context.MODE_PRIVATE)).getString(key, "");
		}catch(Exception e){
			
		}
		return val;
	}	
	/**
	 * Each put helper opens its own editor and calls commit(), which writes to disk synchronously.
	 * Many puts in a row therefore mean many writes. Any exception is dropped without a log, and
	 * commit's boolean result is ignored.
	 */
	public static void putLong(Context context, String key, long value){
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if (editor!=null){
				editor.putLong(key, value);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}	
	public static  void  putString(Context context, String key, String value){
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if (editor!=null){
				editor.putString(key, value);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
	public static  void  putInt(Context context, String key, int value){
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if (editor!=null){
				editor.putInt(key, value);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
	public static  void  putFloat(Context context, String key, float value){
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if (editor!=null){
				editor.putFloat(key, value);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
	public static  void  putBoolean(Context context, String key, boolean value){
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if (editor!=null){
				editor.putBoolean(key, value);
				editor.commit();
			}
		} catch (Exception e) {
		}		
	}
	
	// stores "time,versionCode" when the given version is newer than the recorded one
	public static void recordVersion(Context con, int version){
		// The whole body sits in one catch. If the stored code part is not a number, parseInt
		// throws and nothing is recorded.
		try {
			boolean record = false;
			SharedPreferences pref = con.getSharedPreferences("prefslideit",  Context.MODE_PRIVATE);
						
            Resources r = con.getResources();
			String key = r.getString(R.string.pref_rgtvercode);
			String rgtVersion = pref.getString(key, "");			
			
			// An empty or missing value means no version was ever recorded, so this call writes
			// the first one.
			if ( TextUtils.isEmpty(rgtVersion))
				record = true;
			else
			{
				String[] versionVal = null;
				// Example: stored "5000,41" splits into ["5000","41"], and version 42 > 41
				// records. A stored "5000" has only one part, so it records as well. Version 41 or
				// lower leaves the value unchanged.
				versionVal = rgtVersion.split(",");
				if (versionVal==null || versionVal.length<=1 || version > Integer.parseInt(versionVal[1]))
					record = true;				
			}
			if (record){
				// The pair is current time in milliseconds, a comma, then the version code. The
				// comparison above reads the code back from index 1.
				String version_ = Long.toString(System.currentTimeMillis())+","+ Integer.toString(version);
				// Updates the in-memory copy first, so a live instance matches the file without
				// reloading.
				if (sharedInstance!=null)
					sharedInstance.registrationVersion = version_;
				SharedPreferences.Editor editor = pref.edit();
				if (editor!=null){
					editor.putString(key, version_);
					editor.commit();
				}
			}			
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Only drops the in-memory object. The next getOrCreate builds a fresh one from the file, and
	 * getInstance returns null until then.
	 */
	public static  void  reset(){
		sharedInstance = null;
	}
	
	/**
	 * The in-memory field changes even when context is null. In that case nothing is written to
	 * the file.
	 */
	public static void setSttInstalled(Context context, boolean installed){
		try{
			if (sharedInstance!=null)
				sharedInstance.sttInstalled=installed;
			if (context!=null){
				SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
				if (editor!=null){
					editor.putBoolean(context.getResources().getString(R.string.pref_sttinstall_key), installed);
					editor.commit();
				}
			}
		}catch(Exception e){
		}
	}
	public static void recordRegistration(Context con){
		try {
            // The same currentTime is used for all three records below, so their timestamps match
            // for one call.
            int versionCode = SlideItUtil.getVersionCode(con);
    		long currentTime = System.currentTimeMillis();
    		// The first-run time is written through LicenseManager2 only when its setting is still
    		// empty. Later calls never overwrite it.
    		String sValue = LicenseManager2.readSetting(con);
    		if (TextUtils.isEmpty(sValue)){
    			LicenseManager2.saveSetting(con, Long.toString(currentTime));
    		}
    		try{
	    		// Applies the same newer-version test as recordVersion, but to the pair that
	    		// LicenseManager2 keeps.
	    		sValue = LicenseManager2.readSettingValue(con);
	    		boolean update = false;
				if ( TextUtils.isEmpty(sValue))
					update = true;
				else
				{
					String[] versionVal = null;
					versionVal = sValue.split(",");
					// Example: a stored value "5000,41" with versionCode 42 updates the pair. A
					// value with no comma always updates.
					if (versionVal==null || versionVal.length<=1 || versionCode > Integer.parseInt(versionVal[1]))
						update = true;				
				}
				if (update){
					String versionCode_ = "";
					try {
						versionCode_ = Integer.toString(versionCode);
					} catch (Exception e2) {
					}
	    			LicenseManager2.saveSettingPair(con, Long.toString(currentTime), versionCode_);
				}
            } catch (Exception e2) {
			}
            // Records the same version code in this class's own file under pref_rgtvercode.
            recordVersion(con, versionCode);
			SharedPreferences pref= con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			Resources r = con.getResources();
			// pref_rgtapp is written once, when it is missing or not positive. After that it keeps
			// the first registration time.
			long time=pref.getLong(r.getString(R.string.pref_rgtapp), 0);
			if (time<=0)
			{
				editor = pref.edit();
				if (editor!=null){
					editor.putLong(r.getString(R.string.pref_rgtapp), currentTime);
					editor.commit();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * recordRegistration already catches Exception, so with this second catch no Exception ever
	 * reaches the caller.
	 */
	public static void recordRegistrationQuietly(Context con){
		try {
			recordRegistration(con);			
		}catch(Exception ex){
		}
	}
	
	/**
	 * A null or empty package name is ignored, so the earlier stored name stays. There is no try
	 * here, so storage exceptions reach the caller.
	 */
	public static void setSmsAppInstalled(Context con, String smsPackage){
		if (!TextUtils.isEmpty(smsPackage)){
			SharedPreferences.Editor editor =con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if (editor!=null){
				editor.putString("smsappinstalled", smsPackage);
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns "" when no package was ever stored.
	 */
	public static  String getSmsAppInstalled(Context con){
		return con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getString("smsappinstalled", "");
	}
	
    /**
     * Unlike the put helpers, this has no catch, so exceptions from storage or resources reach the
     * caller.
     */
    public static void setInitialized(Context context, boolean initialized){
        SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
        if (editor!=null){
            editor.putBoolean(context.getResources().getString(R.string.pref_init_key), initialized);
            editor.commit();
        }
    }
	public static  void setDefaults(Context c)
	{
		// check if files that are referred in preferences are missing. If so
		// set default.
		try {
	        Resources r = c.getResources();
	        // Must run before isTablet so that the tablet test uses the current display metrics.
	        ScreenMetrics.update(r.getDisplayMetrics());
			float kbdHeightPortraitDef;
			float kbdHeightLandscapeDef;
			// These defaults match the ones in loadPreferences: 0.7/0.7 on a tablet, 1.2 portrait
			// and 1.0 landscape on a phone. Change both places together.
			if (ScreenMetrics.isTablet()) // tablet
			{
				kbdHeightPortraitDef = 0.7f;
				kbdHeightLandscapeDef = 0.7f;
			} else {
				kbdHeightPortraitDef = 1.2f;
				kbdHeightLandscapeDef = 1.f;
			}			
			// Uses the application context but the same file name, so it reads and writes the same
			// preferences as the instance methods.
			SharedPreferences default_p = c.getApplicationContext().getSharedPreferences("prefslideit",
					             Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = default_p.edit();
            // Set by every block that queues a change. The single commit at the end runs only when
            // something was queued, so a start with nothing missing writes nothing.
            boolean dirty=false;
			
			// A stored theme under "Theme/Classic/" is replaced with the default path when
			// ThemeManager reports no Classic assets. The old path is passed to saveUsedTheme
			// first.
			String keyboard_theme = default_p.getString(r.getString(R.string.pref_kbdtheme_key), "");
			if (!TextUtils.isEmpty(keyboard_theme)
					&& keyboard_theme.startsWith("Theme/Classic/")
					&& !ThemeManager.hasClassicAssets()) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_kbdtheme_key),"Theme/Default/ThemeProperties.xml");
                ThemeManager.saveUsedTheme(c, keyboard_theme, true);
            }
            
            LanguageManager.repairLanguagePrefs(c);

			// Each block from here checks the stored file with contains, not the pending editor,
			// and writes a default only when the key is absent. Values the user already has are
			// never overwritten.
			if (!default_p.contains(r
					.getString(R.string.pref_kbdheightportrait_key))) {
                dirty=true;
				editor.putFloat(r.getString(R.string.pref_kbdheightportrait_key),
						kbdHeightPortraitDef);
			}
			if (!default_p.contains(r
					.getString(R.string.pref_kbdheightlandscape_key))) {
                dirty=true;
				editor.putFloat(
						r.getString(R.string.pref_kbdheightlandscape_key),
                        kbdHeightLandscapeDef);
			}
			
			
			if (!default_p.contains(r
					.getString(R.string.pref_kbdpositionportrait_key))) {
                dirty=true;
				editor.putInt(r.getString(R.string.pref_kbdpositionportrait_key),
						0);
			}
			if (!default_p.contains(r
					.getString(R.string.pref_kbdpositionlandscape_key))) {
                dirty=true;
				editor.putInt(
						r.getString(R.string.pref_kbdpositionlandscape_key), 0);
			}
			
			if (!default_p.contains(r
					.getString(R.string.pref_arrowpadmodeportrait_key))) {
                dirty=true;
				editor.putInt(
						r.getString(R.string.pref_arrowpadmodeportrait_key),
						PrefDefaults.arrowPadModePortraitDefault);
			}
			if (!default_p.contains(r
					.getString(R.string.pref_arrowpadmodelandscape_key))) {
                dirty=true;
				editor.putInt(
						r.getString(R.string.pref_arrowpadmodelandscape_key),
						PrefDefaults.arrowPadModeLandscapeDefault);
			}
			
			// The defaults written in these blocks are meant to match the fallbacks that
			// loadPreferences uses for the same keys.
			if (!default_p.contains(r.getString(R.string.pref_aitypeuse_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_aitypeuse_key),
                        true);
            }
            if (!default_p.contains(r.getString(R.string.pref_arrowsvolume_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_arrowsvolume_key),
                        false);
            }
			// The stored default here is false, the same fallback loadPreferences uses, although
			// the field initializer is true.
			if (!default_p.contains(r.getString(R.string.pref_extractviewmode_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_extractviewmode_key),
                        false);
            }
			if (!default_p.contains(r.getString(R.string.pref_kbdtheme_key))) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_kbdtheme_key),
                        "Theme/Default/ThemeProperties.xml");
            }			
			if (!default_p.contains(r.getString(R.string.pref_sttshowbutton_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_sttshowbutton_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_sttbtnposition_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_sttbtnposition_key),
                		PrefDefaults.sttButtonPositionDefault);
            }
			if (!default_p.contains(r.getString(R.string.pref_sttcomponent_key))) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_sttcomponent_key),
                        "defaultstt");
            }
			if (!default_p.contains(r.getString(R.string.pref_sttresult_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_sttresult_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_displaytip_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_displaytip_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_componentdial_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_componentdial_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_componentsms_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_componentsms_key),
                        true);
            }
			// No field in this class holds this key. It is only given its default "langused" here.
			if (!default_p.contains(r.getString(R.string.pref_sttlanguage_key))) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_sttlanguage_key),
                        "langused");
            }
			// Auto input
			int spacerSliding=(-2);
			try{
				if (default_p.contains(r.getString(R.string.pref_spaceslidingold_key)))
				{
					// The old key is read as an int and then queued for removal, so it is only
					// migrated once.
					spacerSliding = (default_p.getInt(r.getString(R.string.pref_spaceslidingold_key), PrefDefaults.spaceSlidingDefault));
				 			
					dirty=true;
					editor.remove(r.getString(R.string.pref_spaceslidingold_key));
				}			
			}catch(Exception e3){
				// the old key may hold a boolean instead of an int
				spacerSliding=(-2);
				// The removal is queued before the boolean read, so the old key is dropped even if
				// that read also fails. In that case spacerSliding stays -2.
				try {
					editor.remove(r.getString(R.string.pref_spaceslidingold_key));
					dirty=true;
					boolean auto_space = (default_p.getBoolean(r.getString(R.string.pref_spaceslidingold_key), true));
			 		// An old true becomes spaceSlidingDefault, and an old false becomes
			 		// AutoSpaceMode.MODE_DISABLED.value.
			 		spacerSliding = (auto_space?PrefDefaults.spaceSlidingDefault:AutoSpaceMode.MODE_DISABLED.value);
				} catch (Exception e2) {
				}
			}			
			// The migrated value is used only when the new key is still absent. If the new key
			// exists, the old key is still removed and its value is discarded. Example: an old
			// boolean false with no new key stores MODE_DISABLED.value. A missing old key leaves
			// -2, which stores the default.
			if (!default_p.contains(r.getString(R.string.pref_spacesliding_key))) {
				if (spacerSliding<0){
					spacerSliding = (PrefDefaults.spaceSlidingDefault);
				}
				else{
					// A known mode is normalized through AutoSpaceMode.fromValue. An unknown mode
					// (fromValue returns null) is stored unchanged.
					AutoSpaceMode spaceSliding=AutoSpaceMode.fromValue(spacerSliding);
					if (spaceSliding!=null)
						spacerSliding = spaceSliding.value;
				}					
            	dirty=true;
                editor.putInt(r.getString(R.string.pref_spacesliding_key),
            			spacerSliding);                
                
            }
			if (!default_p.contains(r.getString(R.string.pref_spacetapping_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_spacetapping_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_autocap_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_autocap_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_autoquickdot_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_autoquickdot_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_autocorrection_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_autocorrection_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_autoreviveword_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_autoreviveword_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_numbersuggestion_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_numbersuggestion_key),
                        true);
            }
			
			if (!default_p.contains(r.getString(R.string.pref_doubleclickabc_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_doubleclickabc_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_autoswapspace_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_autoswapspace_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_slidingbackspace_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_slidingbackspace_key),
                		PrefDefaults.slidingBackspaceDefault);
            }
			if (!default_p.contains(r.getString(R.string.pref_continuetapping_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_continuetapping_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_solutionsmode_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_solutionsmode_key),
                		PrefDefaults.solutionsModeDefault);
            }
			if (!default_p.contains(r.getString(R.string.pref_longpresstime_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_longpresstime_key),
                        550);
            }
			
			if (!default_p.contains(r.getString(R.string.pref_diacriticmode_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_diacriticmode_key),
                		PrefDefaults.diacriticModeDefault);
            }
			if (!default_p.contains(r.getString(R.string.pref_shortcutoption_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_shortcutoption_key),
                		PrefDefaults.shortcutOptionDefault);
            }	
			if (!default_p.contains(r.getString(R.string.pref_emailuser_key))) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_emailuser_key),"");
            }
			if (!default_p.contains(r.getString(R.string.pref_entermode_key))) {
				dirty=true;
				editor.putInt(r.getString(R.string.pref_entermode_key),
		    				PrefDefaults.enterModeDefault);
			}
		 	
			if (!default_p.contains(r.getString(R.string.pref_langbtn_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_langbtn_key),
                        true);
            }
			if (!default_p.contains(r.getString(R.string.pref_directionaldrawstring_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_directionaldrawstring_key),
                        false);
            }
			if (!default_p.contains(r.getString(R.string.pref_joiningletters_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_joiningletters_key), false);
            }
			if (!default_p.contains(r.getString(R.string.pref_notificationsound_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_notificationsound_key), false);
            }
			if (!default_p.contains(r.getString(R.string.pref_soundvolume_key))) {
                dirty=true;
                editor.putFloat(r.getString(R.string.pref_soundvolume_key),0.1f);
            }
			if (!default_p.contains(r.getString(R.string.pref_notificationvibrate_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_notificationvibrate_key), true);
            }
			if (!default_p.contains(r.getString(R.string.pref_vibrateduration_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_vibrateduration_key),20);
            }
			if (!default_p.contains(r.getString(R.string.pref_slidetraileffect_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_slidetraileffect_key),PrefDefaults.slideTrailEffectDefault);
            }
			if (!default_p.contains(r.getString(R.string.pref_slidetrailwidth_key))) {
                dirty=true;
                editor.putFloat(r.getString(R.string.pref_slidetrailwidth_key),-1f);
            }
			if (!default_p.contains(r.getString(R.string.pref_displayslide_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_displayslide_key),40);
            }			
			if (!default_p.contains(r.getString(R.string.pref_uilanguage_key))) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_uilanguage_key),"langLocale");
            }
			
			// The symbols layout default is built from the context by PrefSymbolsLayouts only when
			// no layout string is stored yet.
			if (!default_p.contains(r.getString(R.string.pref_symbolslayouts_key))) {
                dirty=true;
                editor.putString(r.getString(R.string.pref_symbolslayouts_key),PrefSymbolsLayouts.buildLayoutsPref(c));
            }
			if (!default_p.contains(r.getString(R.string.pref_showletterpopup_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_showletterpopup_key),true);
            }
			if (!default_p.contains(r.getString(R.string.pref_animationime_key))) {
                dirty=true;
                editor.putInt(r.getString(R.string.pref_animationime_key),PrefDefaults.animationDefault);
            }
			if (!default_p.contains(r.getString(R.string.pref_notificationmsg_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_notificationmsg_key),true);
            }			
            if (!default_p.contains(r.getString(R.string.pref_aftertappingsuggestions_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_aftertappingsuggestions_key),true);
            }			
            if (!default_p.contains(r.getString(R.string.pref_afterslidingsuggestions_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_afterslidingsuggestions_key),false);
            }			            
            if (!default_p.contains(r.getString(R.string.pref_displaybestsuggestion_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_displaybestsuggestion_key),true);
            }			
            if (!default_p.contains(r.getString(R.string.pref_slideonspacefornextword_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_slideonspacefornextword_key),true);
            }
			if (!default_p.contains(r.getString(R.string.pref_performanceaitype_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_performanceaitype_key),
                        true);
            }
            if (!default_p.contains(r.getString(R.string.pref_performanceletterpopup_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_performanceletterpopup_key),
                        true);
            }
            // Stored as true unless PrefDefaults.solutionsModeDefault equals the
            // NO_ON_THE_FLY_SUGGESTIONS code.
            if (!default_p.contains(r.getString(R.string.pref_performancesolutionsmode_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_performancesolutionsmode_key),
                		PrefDefaults.solutionsModeDefault!=SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code);
            }
            if (!default_p.contains(r.getString(R.string.pref_performancetraileffect_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_performancetraileffect_key),
                		true);
            }
            // Stored as true unless PrefDefaults.animationDefault equals AnimationStyle.DEFAULT's
            // code.
            if (!default_p.contains(r.getString(R.string.pref_performanceanimation_key))) {
                dirty=true;
                editor.putBoolean(r.getString(R.string.pref_performanceanimation_key),
                		PrefDefaults.animationDefault!=AnimationStyle.DEFAULT.code);
            }
            
			if (dirty)
			{
				// Writes every queued default, the theme repair and the space-sliding migration in
				// one commit. If an exception happens earlier, the catch skips this, and all of
				// this pass's queued changes are dropped.
				editor.commit();
			}
		} catch (Exception ex) {
		}
	}
    /**
     * Any value stored under the wrong type makes its getter throw ClassCastException. This method
     * does not catch it, so the constructor sees it and resets the file. Fields assigned before
     * the failing key keep their loaded values.
     */
    public void loadPreferences(Context con){
        Resources r =con.getResources();
        try{
            // A failure to update the screen metrics is ignored. isTablet then answers from
            // whatever metrics ScreenMetrics already holds.
            ScreenMetrics.update(r.getDisplayMetrics());
        }catch(Exception e3){     	
        }
        float kbdHeightPortraitDef;
        float kbdHeightLandscapeDef;
        
        if (ScreenMetrics.isTablet()) // tablet
        {
            kbdHeightPortraitDef = (0.7f);
            kbdHeightLandscapeDef = (0.7f);
        } 
        else 
        {
            kbdHeightPortraitDef = (1.2f);
            kbdHeightLandscapeDef = (1.f);
        }
        
        // Missing keys fall back to the defaults written below. Most of these defaults match those
        // in setDefaults.
        SharedPreferences pref1= con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE);
        if (pref1!=null)
        {
            imeRunning=pref1.getBoolean("imerunning", false);
            // These first values are the same ones resetPreferences keeps when it clears the file.
            registrationVersion=pref1.getString(r.getString(R.string.pref_rgtvercode), "");
			timeDemoMsg=pref1.getLong(r.getString(R.string.pref_timedemomsg), 0);
			sttInstalled=pref1.getBoolean(r.getString(R.string.pref_sttinstall_key), true);
            keyboardMode=pref1.getInt(r.getString(R.string.pref_kbdmode_key), 0);
            keyboardTheme=pref1.getString(r.getString(R.string.pref_kbdtheme_key), "Theme/Default/ThemeProperties.xml");		
            kbdHeightPortrait=pref1.getFloat(r.getString(R.string.pref_kbdheightportrait_key), kbdHeightPortraitDef);
            kbdHeightLandscape=pref1.getFloat(r.getString(R.string.pref_kbdheightlandscape_key), kbdHeightLandscapeDef);
            kbdWidthPortrait=pref1.getInt(r.getString(R.string.pref_kbdwidthportrait_key), 0);
            kbdWidthLandscape=pref1.getInt(r.getString(R.string.pref_kbdwidthlandscape_key), 0);
            kbdPositionPortrait=pref1.getInt(r.getString(R.string.pref_kbdpositionportrait_key), 0);
            kbdPositionLandscape=pref1.getInt(r.getString(R.string.pref_kbdpositionlandscape_key), 0);
            arrowPadModePortrait=pref1.getInt(r.getString(R.string.pref_arrowpadmodeportrait_key), 
            		PrefDefaults.arrowPadModePortraitDefault);
            arrowPadModeLandscape=pref1.getInt(r.getString(R.string.pref_arrowpadmodelandscape_key), 
            		PrefDefaults.arrowPadModeLandscapeDefault);
            kbdAlpha = pref1.getFloat(r.getString(R.string.pref_kbdalpha_key), (1f));
            sttShowButton=pref1.getBoolean(r.getString(R.string.pref_sttshowbutton_key), true);
            sttButtonPosition=pref1.getInt(r.getString(R.string.pref_sttbtnposition_key), PrefDefaults.sttButtonPositionDefault);
            sttComponent=pref1.getString(r.getString(R.string.pref_sttcomponent_key), "defaultstt");
            sttResult=pref1.getBoolean(r.getString(R.string.pref_sttresult_key), true);
            displayTip=pref1.getBoolean(r.getString(R.string.pref_displaytip_key), true);
            componentDial=pref1.getBoolean(r.getString(R.string.pref_componentdial_key), true);
            componentSms=pref1.getBoolean(r.getString(R.string.pref_componentsms_key), true);
            spaceSliding=pref1.getInt(r.getString(R.string.pref_spacesliding_key), PrefDefaults.spaceSlidingDefault);
            spaceTapping=pref1.getBoolean(r.getString(R.string.pref_spacetapping_key), true);
            autoCap=pref1.getBoolean(r.getString(R.string.pref_autocap_key), true);
            autoQuickDot=pref1.getBoolean(r.getString(R.string.pref_autoquickdot_key), true);
            autoCorrection=pref1.getBoolean(r.getString(R.string.pref_autocorrection_key), true);
            autoReviveWord=pref1.getBoolean(r.getString(R.string.pref_autoreviveword_key), true);
            numberSuggestion=pref1.getBoolean(r.getString(R.string.pref_numbersuggestion_key), true);
            
            
            doubleClickAbc=pref1.getBoolean(r.getString(R.string.pref_doubleclickabc_key), true);
            autoSwapSpace=pref1.getBoolean(r.getString(R.string.pref_autoswapspace_key), true);
            slidingBackspace=pref1.getInt(r.getString(R.string.pref_slidingbackspace_key), PrefDefaults.slidingBackspaceDefault);
            continueTapping=pref1.getBoolean(r.getString(R.string.pref_continuetapping_key), true);
            solutionsMode=pref1.getInt(r.getString(R.string.pref_solutionsmode_key), PrefDefaults.solutionsModeDefault);
            longPressTime=pref1.getInt(r.getString(R.string.pref_longpresstime_key), 550);
            
            diacriticMode=pref1.getInt(r.getString(R.string.pref_diacriticmode_key), PrefDefaults.diacriticModeDefault);
            shortcutOption=pref1.getInt(r.getString(R.string.pref_shortcutoption_key), PrefDefaults.shortcutOptionDefault);
            emailUser=pref1.getString(r.getString(R.string.pref_emailuser_key), "");
            enterMode=pref1.getInt(r.getString(R.string.pref_entermode_key), PrefDefaults.enterModeDefault);
            // With no stored key this yields "", which replaces the field's initial "eng".
            languageCurrent=pref1.getString(r.getString(R.string.pref_languagecurrent_key), "");
            languageUsing=pref1.getString(r.getString(R.string.pref_languageusing_key), "");
            langButton=pref1.getBoolean(r.getString(R.string.pref_langbtn_key), true);                
            directionalDrawString=pref1.getBoolean(r.getString(R.string.pref_directionaldrawstring_key), false);
            joiningLetters=pref1.getBoolean(r.getString(R.string.pref_joiningletters_key), false);
            notificationSound=pref1.getBoolean(r.getString(R.string.pref_notificationsound_key), false);
            soundVolume=pref1.getFloat(r.getString(R.string.pref_soundvolume_key), 0.1f);
            notificationVibrate=pref1.getBoolean(r.getString(R.string.pref_notificationvibrate_key), true);
            vibrateDuration=pref1.getInt(r.getString(R.string.pref_vibrateduration_key), 20);
            slideTrailEffect=pref1.getInt(r.getString(R.string.pref_slidetraileffect_key), PrefDefaults.slideTrailEffectDefault);
            slideTrailWidth=pref1.getFloat(r.getString(R.string.pref_slidetrailwidth_key), -1);
            displaySlide=pref1.getInt(r.getString(R.string.pref_displayslide_key), 40);
            arrowsVolume = pref1.getBoolean(r.getString(R.string.pref_arrowsvolume_key), false);
            extractViewMode = pref1.getBoolean(r.getString(R.string.pref_extractviewmode_key), false);
            uiLanguage = pref1.getString(r.getString(R.string.pref_uilanguage_key), "langLocale");
            // The fallback argument is built on every call, even when the key exists, because Java
            // evaluates arguments before getString runs.
            symbolsLayouts = pref1.getString(r.getString(R.string.pref_symbolslayouts_key), PrefSymbolsLayouts.buildLayoutsPref(con));
            showLetterPopup= pref1.getBoolean(r.getString(R.string.pref_showletterpopup_key), true);
            aiTypeUse = pref1.getBoolean(r.getString(R.string.pref_aitypeuse_key), true);
            afterTappingSuggestions= pref1.getBoolean(r.getString(R.string.pref_aftertappingsuggestions_key), true);
            afterSlidingSuggestions = pref1.getBoolean(r.getString(R.string.pref_afterslidingsuggestions_key), false);
            displayBestSuggestion= pref1.getBoolean(r.getString(R.string.pref_displaybestsuggestion_key), true);
            slideOnSpaceForNextWord= pref1.getBoolean(r.getString(R.string.pref_slideonspacefornextword_key), true);
        }
	}
	
	// clears all preferences except a few persistent values, then restores the defaults
	public static boolean resetPreferences(Context con)
	{
		// Becomes true only after the kept values are written back. setDefaults in the finally
		// block runs in both cases.
		boolean success=false;
        // The current time becomes the fallback for timeDemoMsg when that key was never stored.
        long version=System.currentTimeMillis();
		try {
			Resources r = con.getResources();
			SharedPreferences pref= con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE);
			// The fallback here is true, while loadPreferences uses false for the same key.
			boolean imeRunning=pref.getBoolean("imerunning", true);
			boolean init_ime=pref.getBoolean(r.getString(R.string.pref_init_key), false);
			String rgtvercode=pref.getString(r.getString(R.string.pref_rgtvercode), "");	
			long timeDemoMsg=pref.getLong(r.getString(R.string.pref_timedemomsg), version);
			boolean sttInstal=pref.getBoolean(r.getString(R.string.pref_sttinstall_key), true);
			String smsAppinstalled=pref.getString("smsappinstalled", "");
			
			String langCur=pref.getString(r.getString(R.string.pref_languagecurrent_key), "eng");
			// A stored current language that LanguageRepository reports as unavailable is replaced
			// with "eng".
			if (!LanguageRepository.isLanguageAvailable(con, langCur)) langCur = "eng";
			
			String langUsing=pref.getString(r.getString(R.string.pref_languageusing_key), "");
			// An empty using-language list is rebuilt as a comma-joined list of
			// DefaultConfig.defaultSpeechLanguages.
			if (TextUtils.isEmpty(langUsing)) langUsing = LanguageManager.joinCsv(DefaultConfig.defaultSpeechLanguages);
			
			SharedPreferences.Editor editor = pref.edit();
			// All kept values are read into locals above before this clear. The clear is committed
			// on its own, and the kept values are then put back on the same editor and committed.
			editor.clear();
			editor.commit();                   
            editor.putBoolean("imerunning", imeRunning);
			editor.putBoolean(r.getString(R.string.pref_init_key), init_ime);
			editor.putString(r.getString(R.string.pref_rgtvercode), rgtvercode);
			editor.putLong(r.getString(R.string.pref_timedemomsg), timeDemoMsg);			
			editor.putBoolean(r.getString(R.string.pref_sttinstall_key), sttInstal);
			editor.putString("smsappinstalled", smsAppinstalled);
			editor.putString(r.getString(R.string.pref_languagecurrent_key), langCur);
			editor.putString(r.getString(R.string.pref_languageusing_key), langUsing);
			editor.commit();
			success = true;		
		} 
        catch (Exception e) {
			// If reading or writing the kept values fails, the file is cleared with nothing kept.
			// Any exception from that fallback is dropped.
			Log.e("Preferences", "Failed resetPreferences "+e.getMessage());
            try
            {
                SharedPreferences.Editor editor = con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();                   
            }
            catch(Exception ex){}
		}
        finally
		{
			// Runs on success and failure alike, so after a reset every key that setDefaults knows
			// gets its default again.
			setDefaults(con);
		}
		return success;
	}
	

	// reset layout dimensions, arrow pad positions, trail, sound and vibration settings
	public static boolean clearLayoutPreferences(Context con) {
		// True only when no exception was thrown. commit's own result is not checked.
		boolean success = false;
		try {
			Resources r = con.getResources();
			SharedPreferences default_p = (con.getSharedPreferences("prefslideit", Context.MODE_PRIVATE));
			SharedPreferences.Editor editor = default_p.edit();
			// The heights come from the ScreenMetrics scale getters, not from the fixed tablet and
			// phone values that setDefaults uses. The result depends on the last
			// ScreenMetrics.update.
			editor.putFloat(
					r.getString(R.string.pref_kbdheightportrait_key),
					ScreenMetrics.getFontScale());
			editor.putFloat(
					r.getString(R.string.pref_kbdheightlandscape_key),
					ScreenMetrics.getRowScale());
			editor.putInt(r.getString(R.string.pref_kbdwidthportrait_key), 0);
			editor.putInt(r.getString(R.string.pref_kbdwidthlandscape_key), 0);
		
			editor.putInt(r.getString(R.string.pref_kbdpositionportrait_key), 0);
			editor.putInt(r.getString(R.string.pref_kbdpositionlandscape_key),
					0);
		
			// The arrow pad positions are set to "" rather than removed, so contains still reports
			// these keys as present.
			editor.putString(r.getString(R.string.pref_arrowpadpositionportrait_key), "");
			editor.putString(r.getString(R.string.pref_arrowpadpositionlandscape_key), "");
			
			editor.putInt(r.getString(R.string.pref_minimizewidthlandscape_key), 0);
			editor.putFloat(r.getString(R.string.pref_minimizeheightlandscape_key), 0);
			editor.putInt(r.getString(R.string.pref_minimizepositionlandscape_key), 0);
			
			editor.putInt(r.getString(R.string.pref_minimizewidthportrait_key), 0);
			editor.putFloat(r.getString(R.string.pref_minimizeheightportrait_key), 0);
			editor.putInt(r.getString(R.string.pref_minimizepositionportrait_key), 0);
			
			// The trail, long-press, popup, sound, vibration and animation values match the
			// defaults in setDefaults. Change them together.
			editor.putInt(r.getString(R.string.pref_slidetraileffect_key), PrefDefaults.slideTrailEffectDefault);
			editor.putFloat(r.getString(R.string.pref_slidetrailwidth_key), -1);
			editor.putInt(r.getString(R.string.pref_displayslide_key), 40);
			editor.putInt(r.getString(R.string.pref_longpresstime_key), 550);
			editor.putBoolean(r.getString(R.string.pref_displaytip_key), true);			
			editor.putBoolean(r.getString(R.string.pref_showletterpopup_key), true);
			editor.putBoolean(r.getString(R.string.pref_notificationsound_key), false);
			editor.putFloat(r.getString(R.string.pref_soundvolume_key), 0.1f);
			editor.putBoolean(r.getString(R.string.pref_notificationvibrate_key), true);
			editor.putInt(r.getString(R.string.pref_vibrateduration_key), 20);
			editor.putInt(r.getString(R.string.pref_animationime_key), PrefDefaults.animationDefault);
            // SlideITIME.setFlag is called before the commit below, so it runs even if that commit
            // then fails to write.
            SlideITIME.setFlag(1024);
			editor.commit();
			success=true;
		} catch (Exception e) {
		}
		return success;
	}

}
