/*
 * Keeps AiType language packs on external storage in step with the keyboard's enabled languages.
 * The static helpers start the LanguagePackInstall service, judge a language's state from its
 * folder contents, and list or delete pack folders. An instance, given an optional Messenger, does
 * the work in updateLanguagePacks: it asks the server for pack info, downloads each needed zip
 * into a temporary folder while checking its MD5, extracts it, writes a checksum file and swaps
 * the folder in. Instances share the static unsupportedLanguages set and installing flag, and the
 * checksum file is what later runs compare against.
 */
package com.zendezo.slideit.core.aitype;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.ComponentReceiver;
import com.zendezo.slideit.LanguagePackInstall;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.rest.HttpRestClient;
import com.zendezo.slideit.rest.RestRequest;
import com.zendezo.slideit.rest.RestResponse;
import com.zendezo.slideit.vt.lite.Preferences;
import com.zendezo.slideit.vt.lite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for installing the AiType language packs to the enabled languages.
 * 
 */
public class AiTypeLanguageManager {
	private Context context = null;

	/** set once the language pack info has been fetched from the server */
	public static boolean installing = false;

	/**
	 * Codes of enabled languages that the server listed no pack for, shared by all instances; null
	 * means none are known or none are left. updateLanguagePacks loads it from UpdateManager,
	 * fetchLanguagePackInfo rebuilds and saves it, and any code in it makes resolveLanguageState
	 * answer NOT_SUPPORTED.
	 */
	private static HashSet unsupportedLanguages = null;

	/**
	 * Codes that were in unsupportedLanguages but appear in the latest server list; installing one
	 * of them shows the install notification even though it is a first install.
	 */
	private ArrayList pendingUpdates = new ArrayList(2);

	/** Log constants */
	private final String logTag = "AiTypeLanguageManager";

	/** Json keys of the language pack info, and the name of the downloaded zip */
	private final String langKey = "lang";
	private final String linkKey = "link";
	private final String md5Key = "md5";
	private final String langPackFileName = "langpack.zip";

	/**
	 * Optional receiver of a what=1 message after each successful extraction; when null,
	 * notifyCallback sends nothing.
	 */
	private Messenger callbackMessenger = null;

	/** This method resolve the LanguageState object of the language at the given index */
	public static LanguageState getLanguageStateByIndex(int languageIndex, String aiTypeDirectory) {
		// Returns null when the index is outside LanguageTables.isoCodes2 or resolving throws,
		// since the exception is swallowed.
		LanguageState state = null;
		try {
			String lang = LanguageTables.isoCodes2[languageIndex];
			state = resolveLanguageState(lang, aiTypeDirectory);
		} catch (Exception e) {
		}
		return state;
	}

	/** This method resolve the LanguageState object of the given language */
	public static LanguageState getLanguageState(String languageCode) {
		String aiTypeDirectory = getAiTypeDirectory();
		return resolveLanguageState(languageCode, aiTypeDirectory);
	}

	/** This method resolve the LanguageState object of the given language in the given directory */
	public static LanguageState resolveLanguageState(String languageCode, String aiTypeDirectory) {
		// Stays null only if an exception escapes the checks below; every normal branch assigns
		// one of the three states.
		LanguageState state = null;
		try {
			if (TextUtils.isEmpty(languageCode)) {
				state = LanguageState.NOT_SUPPORTED;
			} else if (languageCode.equalsIgnoreCase("en")) {
				state = LanguageState.INSTALLED; // its the base language
			} else if (unsupportedLanguages != null && unsupportedLanguages.contains(languageCode)) {
				state = LanguageState.NOT_SUPPORTED;
			} else {
				// A pack is judged complete only when its folder exists, holds the checksum file
				// and lists at least three entries, the checksum included; e.g. a folder with the
				// checksum and one data file has 2 entries and resolves to SHOULD_DOWNLOAD.
				String languagePackPath = aiTypeDirectory + "/" + languageCode;
				File languagePackFolder = new File(languagePackPath);
				Boolean existingLanguagePack = languagePackFolder.exists() && languagePackFolder.isDirectory();
				if (existingLanguagePack) {
					// check for "checksum"
					File checksumFile = new File(languagePackPath + "/" + "checksum");
					existingLanguagePack = checksumFile.exists();
				}
				// check min number of files.
				if (existingLanguagePack) {
					String[] files = languagePackFolder.list();
					// list() returns null when the folder cannot be read, which is treated like
					// too few files.
					if (files == null || files.length < 3) {
						existingLanguagePack = false;
					}
				}
				if (existingLanguagePack) {
					state = LanguageState.INSTALLED;
				} else {
					state = LanguageState.SHOULD_DOWNLOAD;
				}
			}
		} catch (Exception e) {
		}
		return state;
	}

	/** This method launch the LanguageInstall service for aitype language packs */
	public static void installLanguagePackIfNeeded(Context ctx) {
		try {
			//check Preferences
			Preferences2 prefs = Preferences2.getOrCreate(ctx);
			// Does nothing when the AiType preference is off, and no service is started without a
			// network either.
			boolean enableAiType = prefs.aiTypeUse;
			if (!enableAiType) {
				return;
			}
			//call to start language install service
			if (SlideItUtil.isNetworkAvailable(ctx, false)) {
				Intent svcIntent = new Intent(ctx.getApplicationContext(), LanguagePackInstall.class);
				//tag as an aitype request
				svcIntent.setAction("aitypelanguage");
				ComponentReceiver.startServiceWithWakeLock(ctx.getApplicationContext(), svcIntent);
			}
		} catch (Exception e) {
		}
	}

	/** This method launch the LanguageInstall service with a callback messenger */
	public static void installLanguagePack(Context ctx, Messenger messenger) {
		// Same checks as installLanguagePackIfNeeded, but the messenger, when given, travels to
		// the service as an intent extra.
		try {
			//check Preferences
			Preferences2 prefs = Preferences2.getOrCreate(ctx);
			boolean enableAiType = prefs.aiTypeUse;
			if (!enableAiType) {
				return;
			}
			// call to start language install service
			if (SlideItUtil.isNetworkAvailable(ctx, false)) {
				Intent svcIntent = new Intent(ctx.getApplicationContext(), LanguagePackInstall.class);
				//tag as an aitype request
				svcIntent.setAction("aitypelanguage");
				//attach possible callback
				if (messenger != null) {
					svcIntent.putExtra("zendezo.slideit.callbackmessenger", messenger);
				}
				//start the install process
				ComponentReceiver.startServiceWithWakeLock(ctx.getApplicationContext(), svcIntent);
			}
		} catch (Exception e) {
		}
	}

	/** Removes the language pack of a language unless another enabled language uses the same pack. */
	public static void removeUnusedLanguagePack(Context ctx, String languageCode) {
		try {
			// Works on the two-letter code the language maps to, because several database
			// languages can share one pack folder; if the lookup throws, nothing is deleted.
			int languageIndex = SlideItUtil.findLanguageIndex(languageCode);
			String ttsLang = LanguageTables.isoCodes2[languageIndex];
			if (!TextUtils.isEmpty(ttsLang)) {
				//check if no other enabled language uses this language code
				boolean uniqueLang = true;
				ArrayList installedLangs = SlideItUtil.listDatabaseLanguages(ctx);
				if (installedLangs != null && installedLangs.size() > 0) {
					int len = installedLangs.size();
					for (int i = 0; i < len; i++) {
						Integer installedIndex = (Integer)installedLangs.get(i);
						// The language being removed is skipped so only other enabled languages
						// count; e.g. if indices 5 and 9 both map to the same code, removing 5
						// keeps the folder because 9 still uses it.
						if (installedIndex.intValue() != languageIndex) {
							String installedCode = LanguageTables.isoCodes2[installedIndex.intValue()];
							if (!TextUtils.isEmpty(installedCode) && installedCode.equals(ttsLang)) {
								uniqueLang = false;
								break;
							}
						}
					}
				}
				if (uniqueLang) {
					deleteLanguagePack(ttsLang);
				}
			}
		} catch (Exception e) {
		}
	}

	/** This method show a notification of new language pack is installed (or updated) */
	private void showInstallNotification(boolean updated, String languageCode) {
		try {
			Intent intent = new Intent(context.getApplicationContext(), Preferences.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The data URI opens the AiType preference screen when the notification is tapped.
			Uri data = Uri.parse("slideitpref://openPref?screen=screenaitype&show=false&close=false");
			intent.setData(data);

			Resources resources = context.getResources();
			String title = resources.getString(R.string.notify_aitypelangpackinstall_title);
			String message = null;
			if (updated) {
				message = resources.getString(R.string.notify_aitypelangpackupdate_msg);
			} else {
				message = resources.getString(R.string.notify_aitypelangpackinstall_msg);
			}
			// The message resources are format strings whose placeholder takes the language's
			// display name with any bracketed part removed.
			message = String.format(message, getLanguageDisplayName(languageCode));

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
			// contents on each notification.
			PendingIntent notifyIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			SlideItUtil.showNotification(context.getApplicationContext(), notifyIntent, 5023, R.drawable.slideit_notification, title, message);
		} catch (Exception e) {
		}
	}

	/** This method remove the language pack of a language */
	public static void deleteLanguagePack(String langCode) {
		try {
			String root = getAiTypeDirectory();
			String languagePath = root + "/" + langCode;
			File langFolder = new File(languagePath);
			// Nothing happens if the pack folder does not exist.
			if (langFolder != null && langFolder.exists()) {
				SlideItUtil.deleteFileTree(langFolder);
			}
		} catch (Exception e) {
		}
	}

	/** This method create a checksum file for an installed dictionary */
	private boolean writeChecksum(LangPackInfo langPack, String languagePath) {
		boolean success = false;
		FileOutputStream fstream = null;
		try {
			// create checksum file
			fstream = new FileOutputStream(languagePath + "/" + "checksum", false);
			OutputStreamWriter writer = new OutputStreamWriter(fstream, "UTF-8");
			writer.write(langPack.md5);
			writer.flush();
			// Closing the writer also closes fstream, so the close in finally matters only when
			// the writer was never created or failed.
			writer.close();
			success = true;
		} catch (Exception e) {
		} finally {
			try {
				if (fstream != null) {
					fstream.close();
				}
			} catch (Exception e) {
			}
		}
		return success;
	}

	/** This method returns the AiType directory on the external storage */
	public static String getAiTypeDirectory() {
		String aiTypeDir = "";
		try {
			// If the storage lookup throws, the empty string is returned and callers build paths
			// from it unchanged.
			aiTypeDir = Environment.getExternalStorageDirectory().getPath() + "/SlideIT/AiType";
		} catch (Exception e) {
		}
		return aiTypeDir;
	}

	/** This method check the MD5 checksum file of an installed dictionary */
	private boolean needsUpdate(LangPackInfo langPack, String languagePath) {
		// Defaults to false, so a missing or unreadable checksum file, or an empty first line,
		// never triggers a reinstall.
		boolean needsUpdate = false;
		FileReader freader = null;
		BufferedReader reader = null;
		try {
			// read checksum file
			freader = new FileReader(languagePath + "/" + "checksum");
			reader = new BufferedReader(freader);
			String previousChecksum = reader.readLine();
			if (!TextUtils.isEmpty(previousChecksum)) {
				//loose compare, one of them may have a leading character missing.
				String checksum = langPack.md5;
				// An update is needed only when neither string contains the other; the containment
				// tests let a hex value that lost its leading zero still match, e.g. a stored
				// 31-character string against the server's 32 characters.
				if (!checksum.contains(previousChecksum) && !previousChecksum.contains(checksum) && !checksum.equalsIgnoreCase(previousChecksum)) {
					needsUpdate = true;
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				reader.close();
				freader.close();
			} catch (Exception e2) {
			}
		}
		return needsUpdate;
	}

	/** This method handle the extraction of a language pack from a zip file */
	private boolean extractLangPack(String languagePath) {
		ZipFile zipFile = null;
		String zipPath = null;
		boolean success = false;
		try {
			// The zip is read from the folder it is extracted into, under the same name
			// downloadLanguage wrote it with.
			zipPath = languagePath + "/" + langPackFileName;
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
			ZipEntry entry = null;
			while (zipFileEntries.hasMoreElements()) {
				ZipEntry zipEntry = zipFileEntries.nextElement();
				if (zipEntry != null) {
					entry = zipEntry;
					// Directory entries are skipped; each file entry is written at its name
					// relative to languagePath.
					if (!entry.isDirectory()) {
						String destination = languagePath + "/" + entry.getName();
						// Extraction stops at the first entry whose canonical path is not below
						// languagePath, e.g. a name starting with ../, and the method reports
						// failure.
						if (!isInsideFolder(new File(destination), languagePath)) {
							return false;
						}
						InputStream inputStream = zipFile.getInputStream(entry);

						// A failed copy also aborts extraction; the early returns still pass
						// through finally, so the zip is closed and deleted.
						if (!SlideItUtil.copyStreamToFile(inputStream, destination)) {
							return false;
						}
					}
				}
			}
			success = true;
		} catch (Exception e) {
			Log.e(logTag, "Failed extractLangPack " + e.getMessage());
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
				// The zip is deleted on success and failure alike, so the folder holds only
				// extracted files before the checksum is added.
				File f = new File(zipPath);
				f.delete();
			} catch (Exception e) {
			}
		}
		return success;
	}

	/** Checks that the given file resolves to a location below the given folder */
	private boolean isInsideFolder(File file, String folderPath) throws IOException {
		// Canonical paths resolve .. segments and symbolic links before the comparison.
		String base = new File(folderPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator stops both the folder itself and a sibling with the same prefix,
		// such as de_tmp2 against de_tmp, from passing.
		return target.startsWith(base + File.separator);
	}

	/**
	 * Returns a comma-separated list of two-letter folder names under the AiType directory that
	 * resolve to INSTALLED, e.g. de,fr, or an empty string when there are none or an error occurs.
	 */
	public static String getInstalledLanguages() {
		try {
			String aiTypeDirectory = getAiTypeDirectory();
			File aiTypeRoot = new File(aiTypeDirectory);
			if (aiTypeRoot != null && aiTypeRoot.exists() && aiTypeRoot.isDirectory()) {
				String[] languageFolders = aiTypeRoot.list();
				if (languageFolders != null && languageFolders.length > 0) {
					int len = languageFolders.length;
					boolean first = true;
					String langResult = "";
					for (int i = 0; i < len; i++) {
						String languageFolderName = languageFolders[i];
						// Only two-letter names are considered, so the _tmp folders used during
						// installs are never listed.
						if (languageFolderName.length() == 2) {
							//validate directory
							LanguageState state = resolveLanguageState(languageFolderName, aiTypeDirectory);
							if (state == LanguageState.INSTALLED) {
								//append
								if (!first) {
									langResult = langResult + ",";
								}
								langResult = langResult + languageFolderName;
								first = false;
							}
						}
					}
					return langResult;
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	private String getLanguageDisplayName(String langCode) {
		String displayName = "";
		try {
			String[] languageCodes = LanguageTables.isoCodes2;
			int len = languageCodes.length;
			int index = 0;
			// Case-insensitive linear search for the code's position in isoCodes2; displayNames is
			// then read at that same position, so the code relies on the two tables being
			// index-aligned.
			for (; index < len; index++) {
				String code = languageCodes[index];
				if (!TextUtils.isEmpty(code)) {
					if (langCode.equalsIgnoreCase(code)) {
						break;
					}
				}
			}
			displayName = LanguageTables.displayNames[index];

			//remove a bracketed part from the display name
			int start = displayName.indexOf("[");
			if (start > 0) {
				int end = displayName.indexOf("]");
				if (end > 0 && end > start) {
					String shortName = displayName.substring(0, start);
					if (end + 1 < displayName.length()) {
						String postFix = displayName.substring(end + 1, displayName.length());
						displayName = shortName + postFix;
					} else {
						displayName = shortName;
					}
				}
			}

		} catch (Exception e) {
		}
		return displayName;
	}

	private void notifyCallback() {
		try {
			if (callbackMessenger != null) {
				Message msg = Message.obtain();
				// A failed send, such as to a receiver that no longer exists, is ignored.
				msg.what = 1;
				callbackMessenger.send(msg);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This method get the language codes of the enabled languages, without English.
	 * */
	private ArrayList getEnabledLanguages() {
		// Returns an empty list rather than null when the database lookup fails.
		ArrayList languageCodes = new ArrayList(5);
		try {
			ArrayList installedLangs = SlideItUtil.listDatabaseLanguages(context);
			int len = installedLangs.size();
			for (int i = 0; i < len; i++) {
				Integer index = (Integer) installedLangs.get(i);
				String lang = LanguageTables.isoCodes2[index.intValue()];
				// English is left out because it never needs a pack, and a code is added once even
				// if several database languages map to it.
				if (!TextUtils.isEmpty(lang) && !lang.equalsIgnoreCase("en")) {
					//check for already adding this language
					if (!languageCodes.contains(lang)) {
						languageCodes.add(lang);
					}
				}
			}
		} catch (Exception e) {
		}
		return languageCodes;
	}

	/** This method create the /SlideIT/AiType/ directories on the android SDCARD */
	private void createAiTypeDirectories() {
		try {
			// Creates SlideIT first and then AiType inside it, because mkdir makes only one level;
			// failures are not reported.
			String slideITDir = Environment.getExternalStorageDirectory().getPath() + "/SlideIT";
			File dir = new File(slideITDir);
			if (!dir.exists()) {
				dir.mkdir();
			}

			String aiTypeDir = Environment.getExternalStorageDirectory().getPath() + "/SlideIT/AiType";
			File dir2 = new File(aiTypeDir);
			if (!dir2.exists()) {
				dir2.mkdir();
			}
		} catch (Exception e) {
		}
	}

	/** Constructor */
	public AiTypeLanguageManager(Context context, Messenger messenger) {
		// The messenger may be null, in which case notifyCallback sends nothing.
		this.context = context;
		this.callbackMessenger = messenger;
	}

	/** This method install all supported language packs for the enabled languages (checksum verified) */
	public void updateLanguagePacks() {
		try {
			// Without a network nothing is fetched and no state changes.
			boolean networkAvailable = SlideItUtil.isNetworkAvailable(context, false);
			if (!networkAvailable) {
				return;
			}

			// The saved unsupported set is loaded only while no fetch has yet set installing and
			// the set is still null; after that the in-memory set is used.
			if (!installing && unsupportedLanguages == null) {
				UpdateManager updateMan = new UpdateManager(context);
				unsupportedLanguages = updateMan.getLanguageCheck();
			}

			// fetch language info json
			boolean needsReload = false;
			// Holds only packs for enabled languages that the server lists with both link and md5;
			// null or empty skips the loop.
			ArrayList enabledLanguages = fetchLanguagePackInfo();
			if (enabledLanguages != null && enabledLanguages.size() > 0) {
				String aiTypeDirectory = getAiTypeDirectory();
				File aiTypeRoot = new File(aiTypeDirectory);
				// check if aitype root directory exist
				if (!aiTypeRoot.exists()) {
					createAiTypeDirectories();
				}
				//Iterate the language packages.
				int len = enabledLanguages.size();
				for (int i = 0; i < len; i++) {
					LangPackInfo langPack = (LangPackInfo) enabledLanguages.get(i);
					String languageCode = langPack.langCode;
					// Packs resolving to NOT_SUPPORTED match neither branch below and are skipped.
					LanguageState state = resolveLanguageState(languageCode, aiTypeDirectory);
					boolean installDictionary = false;
					boolean delayNotification = false;
					if (state == LanguageState.SHOULD_DOWNLOAD) {
						installDictionary = true;
					} else if (state == LanguageState.INSTALLED) {
						// An installed pack is reinstalled only when its stored checksum differs
						// from the server's; delayNotification then marks the install as an update
						// for the notification text.
						installDictionary = needsUpdate(langPack, aiTypeDirectory + "/" + languageCode);
						if (installDictionary) {
							delayNotification = true;
						}
					}
					if (installDictionary) {
						// download the language pack
						String languagePath = aiTypeDirectory + "/" + languageCode;
						// The new pack is built in a sibling _tmp folder, e.g. AiType/de_tmp, so
						// the installed de folder stays usable until the replacement is ready; a
						// _tmp folder left by an earlier run is removed first.
						String tempPath = languagePath + "_tmp";
						//prepare a temporary folder, the old language pack is kept until the new one is ready
						File languagePack = new File(tempPath);
						if (languagePack.exists()) {
							SlideItUtil.deleteFileTree(languagePack);
						}
						languagePack.mkdir();

						// The steps run in this order: download with MD5 check, extraction,
						// checksum file, then swap; each runs only if the previous one succeeded.
						boolean success = downloadLanguage(langPack, tempPath);
						if (success) {
							success = extractLangPack(tempPath);
							if (success) {
								success = writeChecksum(langPack, tempPath);
								if (success) {
									//replace the old language pack
									File oldLanguagePack = new File(languagePath);
									if (oldLanguagePack.exists()) {
										SlideItUtil.deleteFileTree(oldLanguagePack);
									}
									success = languagePack.renameTo(oldLanguagePack);
								}
								//check for showing notification
								if (delayNotification || (pendingUpdates != null && pendingUpdates.contains(languageCode))) {
									showInstallNotification(delayNotification, languageCode);
								}
								//notify the callback
								notifyCallback();
							}
						}
						// Any failure removes the temp folder, leaving the previously installed
						// pack in place unless the failure came from the final rename after its
						// deletion.
						if (!success) {
							if (languagePack.exists()) {
								SlideItUtil.deleteFileTree(languagePack);
							}
						} else {
							needsReload = true; //something is changed.
						}
					}
				}
			}
			// Once at least one pack was replaced, AiType is reinitialised with the current
			// keyboard language so the new files are picked up.
			if (needsReload) {
				//reload the selected language
				Preferences2 prefs = Preferences2.getOrCreate(context);
				boolean enableAiType = prefs.aiTypeUse;
				if (enableAiType) {
					// The current language from preferences is mapped to its two-letter code, the
					// same form the pack folders use.
					int languageIndex = SlideItUtil.findLanguageIndex(prefs.languageCurrent);
					String language = LanguageTables.isoCodes2[languageIndex];
					//reload immediately
					AiTypeAPI.initAiType(context, language, true, prefs);
				}
			}

		} catch (Exception e) {
		}
	}

	/** This method download a language package */
	public boolean downloadLanguage(LangPackInfo langPack, String languagePath) {
		HttpRestClient httpClient = null;
		InputStream stream = null;
		FileOutputStream fileOutput = null;

		boolean success = false;
		try {
			String langLink = langPack.url;
			// The zip lands inside the given folder under langPackFileName, where extractLangPack
			// expects it.
			String zipPath = languagePath + "/" + langPackFileName;

			MessageDigest md = MessageDigest.getInstance("MD5");
			httpClient = new HttpRestClient();
			HttpResponse response = httpClient.get(langLink);
			if (response != null) {
				fileOutput = new FileOutputStream(zipPath, false);
				HttpEntity httpEntity = response.getEntity();
				byte[] digest = null;
				if (httpEntity != null) {
					stream = httpEntity.getContent();
					byte[] buffer = new byte[512];
					int readBytes = 0;
					// Each chunk is written and fed to the digest in the same pass, so the MD5
					// covers exactly the bytes saved; the loop ends when read returns 0 or -1.
					while ((readBytes = stream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, readBytes);
						//create checksum
						md.update(buffer, 0, readBytes);
					}
					fileOutput.flush();
					//create checksum
					digest = md.digest();
				}
				//check checksum
				if (digest != null) {
					try {
						// The sign-magnitude constructor yields a non-negative number whose hex
						// form is lowercase and drops leading zeros, e.g. a digest starting 0x0a
						// gives 31 characters; the containment tests still accept it against the
						// server's 32.
						String calculatedChecksum = new BigInteger(1, digest).toString(16);
						String checksum = langPack.md5;
						if (checksum.contains(calculatedChecksum) || calculatedChecksum.contains(checksum) || checksum.equalsIgnoreCase(calculatedChecksum)) {
							success = true;
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "Fail downloadLanguage " + e.getMessage());
		} finally {
			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
				if (stream != null) {
					stream.close();
				}
				if (httpClient != null) {
					httpClient.closeClient();
				}
			} catch (Exception e) {
			}
		}
		// False when there was no response or entity, an exception occurred or the checksum did
		// not match; updateLanguagePacks then removes the zip along with its temp folder.
		return success;
	}

	/** This method fetch the information for how to install the available language packs */
	public ArrayList fetchLanguagePackInfo() {
		//get enabled languages
		ArrayList enabledLanguages = getEnabledLanguages();
		HttpRestClient httpClient = null;
		URI serverUri = null;
		ArrayList installList = null;
		RestRequest request = null;
		try {
			installList = new ArrayList(5);
			// Returns null when no non-English language is enabled, but an empty list when the
			// request or parsing fails.
			if (enabledLanguages == null || (enabledLanguages != null && enabledLanguages.size() <= 0)) {
				return null;
			}

			String linkServer = "https://data.keyboard-help.example/Android/aitypeplugins/info.php?v=";
			// The app's version name is sent as the v query parameter.
			linkServer += SlideItUtil.getVersionName(context);
			serverUri = new URI(linkServer);
			if (serverUri != null) {
				request = new RestRequest(serverUri, false);
			}

			httpClient = new HttpRestClient();
			//execute
			RestResponse response = httpClient.execute(request);
			if (response != null && response.getBody() != null) {
				//parse JSON array
				String json = new String(response.getBody(), "UTF-8");
				JSONArray jsonArray = new JSONArray(json);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject langPackInfo = jsonArray.optJSONObject(i);
					if (langPackInfo != null) {
						String langCode = langPackInfo.optString(langKey, null);
						if (!TextUtils.isEmpty(langCode)) {
							// Only enabled languages are taken, and removing the code after the
							// first match means a duplicate entry for the same language is
							// ignored.
							if (enabledLanguages.contains(langCode)) {
								String link = langPackInfo.optString(linkKey, null);
								String md5 = langPackInfo.optString(md5Key, null);
								// An entry lacking link or md5 is ignored, and its language is
								// then recorded as unsupported below.
								if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(md5)) {
									//create LangPackInfo
									LangPackInfo langPack = new LangPackInfo(this, langCode, link, md5);
									installList.add(langPack);
									//the languages left over are the unsupported ones
									enabledLanguages.remove(langCode);
									// A language that was unsupported at the previous check but is
									// now listed is queued so its first install gets a
									// notification.
									if (unsupportedLanguages != null && unsupportedLanguages.contains(langCode)) {
										pendingUpdates.add(langCode);
									}
								}
							}
						}
					}
				}

				//check for unsupported languages
				UpdateManager updateMan = new UpdateManager(context);
				try {
					// The enabled languages the server did not list become the new unsupported
					// set, e.g. enabled de and fr with only de listed leaves fr; an empty
					// remainder sets it to null, and the result is saved through UpdateManager
					// either way.
					if (enabledLanguages != null && enabledLanguages.size() > 0) {
						int len2 = enabledLanguages.size();
						unsupportedLanguages = new HashSet(5);
						for (int i = 0; i < len2; i++) {
							unsupportedLanguages.add(enabledLanguages.get(i));
						}
					} else {
						unsupportedLanguages = null;
					}
					updateMan.saveLanguageCheck(unsupportedLanguages);
				} catch (Exception e) {
				}

				// Set only after a response was parsed, so after a failed request the next update
				// still loads the saved set if it is null.
				installing = true;
			}

		} catch (Exception e) {
		} finally {
			try {
				if (httpClient != null) {
					httpClient.releaseClient();
				}
			} catch (Exception e) {
			}
		}
		return installList;
	}
}
