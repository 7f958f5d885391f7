/*
 * Runs a preference entry that, when clicked, opens a mail chooser with a support message already
 * filled in with diagnostic text. buildEmailBody joins localized headings with the output of
 * getVersionInfo, getAitypeVersion, getDeviceInfo and getLanguagePackInfo. Every helper except
 * getAitypeVersion catches its own exceptions and returns whatever it had built so far, so partial
 * information still reaches the body. The helpers are static and need only a Context.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zendezo.slideit.LanguagePackInstall;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.language.ScreenMetrics;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.List;

public class PrefGetSupport extends PreferenceBase
{
	public PrefGetSupport(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public PrefGetSupport(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefGetSupport(Context context) {
		super(context);
	}
	
	/**
	 * ACTION_SENDTO with mailto: data limits the chooser to mail apps. FLAG_ACTIVITY_NEW_TASK lets
	 * this start from a non-Activity context such as a preference. Any failure, including no mail
	 * app, is swallowed.
	 */
	public static void sendSupportEmail(Context context) {
		try {
			Resources rm = context.getResources();
			String mailChooser = rm.getString(R.string.support_email_chooser);
			String recipient = "android.support@mail.example";
			String subject = rm.getString(R.string.support_email_subject);
			String body = buildEmailBody(context);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            sendIntent.setData(Uri.parse("mailto:"));
			context.startActivity(Intent.createChooser(sendIntent, mailChooser));		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a comma-separated string: fixed prefix, version name, version code, then the license
	 * status number and a label. Status 1 gives "1 (Activated)", status 2 gives "2 (Trial
	 * period)", and any other number is followed only by a space.
	 */
	public static String getVersionInfo(Context context) {
		String result = "";
		try {
			result = "demomarket";
			result = "demomarket" + "," +
                   SlideItUtil.getVersionName(context);
			result = result + "," + 
				   SlideItUtil.getVersionCode(context);
			String state = "";
			int status = LicenseManager2.getCheckLimit(context);
			if (status == 1) {
				state = "(Activated)";
			} else if (status == 2) {
				state = "(Trial period)";
			}
			result = result + ", " + Integer.toString(status) + " " + state;
			
		} catch (Exception e) {
			// handle it as it is not critical 
		}
		return result;		
	}
	
	public static String getAitypeVersion(Context context) {
		// No exception handling here, so a failure propagates up to buildEmailBody's catch.
		String langVersions =  AiTypeLanguageManager.getInstalledLanguages();
		return langVersions;
	}
	
	public static String getDeviceInfo(Context context) {
		String result = "";
		try {
			// 1. add device id
			{
				result = "\nDevice ID=";
				String deviceId = SlideItUtil.getUniqueDeviceId(context);
				// Only the leading "tabid" marker is cut out, leaving the bare id.
				if (deviceId.startsWith("tabid")) {
					deviceId = deviceId.replace("tabid", "");
				}
				// add the id type: IMEI or Android ID
				try {
					TelephonyManager telephonyManager = 
						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String phoneId = telephonyManager.getDeviceId();
					String androidId = Settings.Secure.getString(
							context.getContentResolver(), 
							Settings.Secure.ANDROID_ID);
					if (deviceId.equals(phoneId)) {
						result = "\nDevice ID=" + " IMEI ";
					} else if (deviceId.equals(androidId)) {
						result = "\nDevice ID=" + " AndroidID ";
					} else {
						result = "\nDevice ID=";
					}
				} catch (Exception e) {
					/* ignore this one */
				}
				// append with device ID
				result += " " + deviceId;
				result += "\n\n";
			}
			
			// Each build field is added only when non-empty, one per line; API is last and has no
			// trailing newline.
			String buf = "";
			String brand = android.os.Build.BRAND;
			if (!TextUtils.isEmpty(brand)) {
				brand = "BRAND=" + brand + "\n";
				buf += brand;
			}
			String finger= android.os.Build.FINGERPRINT;
			if (!TextUtils.isEmpty(finger)) {
				finger = "FINGERPRINT=" + finger + "\n";
				buf += finger;
			}
			String model = android.os.Build.MODEL;
			if (!TextUtils.isEmpty(model)) {
				model = "MODEL=" + model + "\n";
				buf += model;
			}
			String user = android.os.Build.USER;
			if (!TextUtils.isEmpty(user)) {
				user = "USER=" + user + "\n";
				buf += user;
			}
			String api = android.os.Build.VERSION.SDK;
			if (!TextUtils.isEmpty(api)) {
				api = "API=" + api ;
				buf += api;
			}
			result += buf;
			
			result += "\n\nDisplay:" + 
				ScreenMetrics.create(context.getResources()).describe() + "\n";
		} catch (Exception e) {
			/* ignore this one */
		}
		return result;
	}

	/**
	 * Returns comma-separated code=state pairs: 1 means a language package is installed and its
	 * database exists, 0 means a package with no database, and 2 means a database with no package.
	 * For example, "xxx=1,yyy=2".
	 */
	public static String getLanguagePackInfo(Context context) {
		String result = "";
		try {
			// Holds Integer language indices of the databases present; matched entries are removed
			// so that only unmatched databases remain for the second pass.
			final ArrayList list = SlideItUtil.listDatabaseLanguages(context);
			PackageManager manager = context.getPackageManager();
			if (manager != null) {
				boolean firstSeperator = true;
				
				List<PackageInfo> packages = 
					manager.getInstalledPackages(PackageManager.GET_PROVIDERS);
				if (packages != null) {
					int n = packages.size();
					for(int i = 0; i < n; i++) {
						PackageInfo packageInfo = (PackageInfo) packages.get(i);
						if (packageInfo != null) {
							String pkgName = packageInfo.packageName;
							if (pkgName != null) {
								if (pkgName.contains("com.zendezo.language")) {
									String langCode = LanguagePackInstall.extractLanguageCode(pkgName);
									// Only codes exactly three characters long are reported;
									// others are skipped.
									if (!TextUtils.isEmpty(langCode) && (langCode.length() == 3)){
										
										String dictInfo = "0";
										if (list != null) {
											int index = SlideItUtil.findLanguageIndex(langCode);
											final Integer ii = new Integer(index);
											// remove is given the boxed Integer so it removes by
											// value; passing the int would remove by position
											// instead.
											if (list.contains(index)) {
												dictInfo = "1";
												// remove the index from this layer
												list.remove(ii);
											}
										}
										// The flag puts a comma before every pair except the
										// first, across both loops.
										if (!firstSeperator) {
											result += ",";
										}
										result += langCode + "=" + dictInfo;
										firstSeperator = false;
									}
								}
							}
						}
					}
				
					// now add the database languages that have no installed package
					if ((list != null) && (list.size() > 0)) {
						int size = list.size();
						for(int i = 0; i < size; i++) {
							int currIndex = (Integer) list.get(i);
							if (!firstSeperator) {
								result += ",";
							}
							// Converts the stored index back to its three-letter code.
							result += LanguageTables.isoCodes3[currIndex] + "=2";
							firstSeperator = false;
						}
					}
				}
			}
		} catch (Exception e) {
			/* ignore this one */
		}
		return result;
	}
	
	/**
	 * The body order is greeting, info heading, version, AI-type languages, device details, then
	 * language packs. If any step throws, the text built so far is returned.
	 */
	private static String buildEmailBody(Context context) {
		String result = "";
		try {
			Resources rm = context.getResources();
			String text = rm.getString(R.string.support_email_body);
			result = text;
			
			text = rm.getString(R.string.support_email_info);
			result = result + text;

			text = rm.getString(R.string.support_email_infoversion);
			text += " " + getVersionInfo(context);
			result = result + text;
			
			text = rm.getString(R.string.support_email_infoaitype);
			text += " " + getAitypeVersion(context);
			result = result + "\n" + text;
			
			text = rm.getString(R.string.support_email_infodevice);
			text += " " + getDeviceInfo(context);
			result = result + "\n\n" + text;
	
			text = rm.getString(R.string.support_email_infolang);
			text += " " + getLanguagePackInfo(context);
			result = result + "\n" + text;
		} catch (Exception e) {
			// it should not be getting here; we can ignore this error
		}
		return result;
	}

	@Override
	protected void onClick() {
		sendSupportEmail(this.getContext());		
	}
}
