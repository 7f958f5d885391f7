/*
 * Serves read-only data built in memory, through a content provider whose authority is the package
 * name plus ".provider.data". Three paths map to MatrixCursor results: the stored preferences as
 * key/value rows, a set of client facts and mode flags, and the two keyboard heights. The static
 * UriMatcher is built on the first onCreate or query and shared by all instances. Insert, update,
 * delete and getType do nothing. Failures are swallowed, so a caller may get null or a partly
 * filled cursor instead of an exception.
 */
package com.zendezo.slideit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zendezo.slideit.access.VersionInfo;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;

import java.util.Iterator;
import java.util.Map;

public class DataProvider extends ContentProvider
{
	// Uri matcher
	private static UriMatcher uriMatcher = null;

	// Paths
	private final String preferencesPath = "preferences";
	private final String clientPath = "client";
	private final String dimensionPath = "dimension";
	
	// Uri codes
	private final int preferencesCode = 1;
	private final int clientCode = 2;
	private final int dimensionCode = 3;
	
	// Keys
	private final String clientVersionKey = "client_version";			//	App version
	private final String clientAppstoreKey = "client_appstore";			//	App store source
	private final String clientTypeKey ="client_type";
	private final String clientVersionCodeKey ="client_versioncode";	//	app version code
	private final String clientVersionNameKey ="client_versionname";	//	app version name
	private final String clientDeviceIdKey ="client_deviceid";			//	app device id
	
	private final String langDefaultKey = "conf_langdefault";
	private final String langBuiltinKey = "conf_langbuiltin";

	private final String modeLangPackKey = "conf_mode_langpack";
	private final String modeThemePackKey = "conf_mode_themepack";
	private final String modePurchaseKey = "conf_mode_purchase";
	
	private final String flagUpdateKey = "conf_flag_update";
	private final String flagUpgradeKey = "conf_flag_upgrade";
	private final String flagLinksKey = "conf_flag_links";
	
	private final String heightPortraitKey = "height_portrait";
	private final String heightLandscapeKey = "height_landscape";

	/**
	 * Builds the shared static matcher: each of the three paths maps to its code, and any other
	 * URI yields NO_MATCH.
	 */
	private void initUriMatcher() {
		try {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// The authority follows the package, e.g. com.zendezo.slideit.vt.lite gives
			// com.zendezo.slideit.vt.lite.provider.data.
			final String fullAuthority = getContext().getPackageName()+".provider.data";
			uriMatcher.addURI(fullAuthority, preferencesPath, preferencesCode);
			uriMatcher.addURI(fullAuthority, clientPath, clientCode);
			uriMatcher.addURI(fullAuthority, dimensionPath, dimensionCode);
		} catch (Exception e) { }
	}
	
	/**
	 * Turns each preference entry into a row, numbering _id from 0 in iteration order. Values keep
	 * their own type, and null entries are skipped without using up a number. The 10 is only an
	 * initial capacity, not a limit.
	 */
	private Cursor queryPreferences() {
		MatrixCursor mc = null;
    	try{
			final String[] columns = new String[] { "_id", "pref_key", "pref_value" };
			mc = new MatrixCursor(columns, 10);
    		int counter = 0;
    		// pref_value has type Object...
    		Map<String,?> aiTypePreferences = Preferences2.getAll2(getContext());
    		if (aiTypePreferences != null) {
        		Iterator<?> it = aiTypePreferences.entrySet().iterator(); 
        		while (it.hasNext()) {
        			Map.Entry item = (Map.Entry)it.next();
        			if (item != null) {
        				final Object[] row = new Object[]{counter, item.getKey(), item.getValue()};
        				mc.addRow(row);
        				counter++;
        			}
        		}
        	}
		} catch (Exception e) { }
		return mc;
	}
	
	/**
	 * Returns twelve rows with _id 0 to 11, so the initial capacity of 10 is simply exceeded and
	 * the cursor grows. The version key holds a literal, the app store value is empty, the modes
	 * are 1, 1 and 2, and all three flags are false. Type, version code, version name and device
	 * id are read on each call.
	 */
	private Cursor queryClient() {
		MatrixCursor mc = null;
		try{
			final String[] columns = new String[] { "_id", "client_key", "client_value" };
			mc = new MatrixCursor(columns, 10);
			mc.addRow(new Object[]{ 0, clientVersionKey, "demomarket" });
			mc.addRow(new Object[]{ 1, clientTypeKey, VersionInfo.getLicenseType(getContext()) });
			mc.addRow(new Object[]{ 2, clientAppstoreKey, "" });
			mc.addRow(new Object[]{ 3, clientVersionCodeKey, SlideItUtil.getVersionCode(getContext()) });
			mc.addRow(new Object[]{ 4, clientVersionNameKey, SlideItUtil.getVersionName(getContext()) });
			mc.addRow(new Object[]{ 5, clientDeviceIdKey, SlideItUtil.getUniqueDeviceId(getContext()) });
			mc.addRow(new Object[]{ 6, modeLangPackKey, 1 });
			mc.addRow(new Object[]{ 7, modeThemePackKey, 1 });
			mc.addRow(new Object[]{ 8, modePurchaseKey, 2 });
			mc.addRow(new Object[]{ 9, flagUpdateKey, false });
			mc.addRow(new Object[]{ 10, flagUpgradeKey, false });
			mc.addRow(new Object[]{ 11, flagLinksKey, false });
		} catch (Exception e) { }
		return mc;
	}
	
	private Cursor queryDimensions() {
		MatrixCursor mc = null;
		try{
			// Preferences2.getOrCreate supplies the stored portrait and landscape keyboard
			// heights, giving exactly two rows.
			final Preferences2 prefs = Preferences2.getOrCreate(getContext());
			final String[] columns = new String[] { "_id", "dimension_key", "dimension_value" };
			mc = new MatrixCursor(columns, 2);
			mc.addRow(new Object[]{ 0, heightPortraitKey, prefs.kbdHeightPortrait });
			mc.addRow(new Object[]{ 1, heightLandscapeKey, prefs.kbdHeightLandscape });
		} catch (Exception e) { }
		return mc;
	}
	
	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported: delete and update report zero rows, and insert returns null.
        return(0);
    }

    @Override
    public String getType(Uri uri) {
        return(null);
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return(null);
    }

    @Override
    public boolean onCreate() {
    	// The matcher is static, so only the first provider instance in the process builds it;
    	// later instances reuse it.
    	if (uriMatcher == null) {
    		initUriMatcher();
    	}
		return(true);
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { 
    	try {
	    	if (uriMatcher == null) {
	    		initUriMatcher();
	    	}
	    	// An unmatched URI skips every case and falls through to return null.
	    	switch (uriMatcher.match(uri)) {
        		case preferencesCode:
         			return queryPreferences();		
	    		case clientCode:
	    			return queryClient();
	    		case dimensionCode:
	    			return queryDimensions();
	        }
    	} catch (Exception e) { }
    	return(null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    	return(0);
    }
}
