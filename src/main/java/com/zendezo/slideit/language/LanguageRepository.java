package com.zendezo.slideit.language;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.zendezo.slideit.DefaultConfig;
import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.core.IEngineLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The store of the language dictionaries: one "<code>.dat" file per language in the app's
 * private "databases" directory, the built-in ones in the bundled zip (see ZipDictionary), and
 * their backups in a folder on external storage.
 */
public class LanguageRepository {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String DAT_HEADER = "SLIDEIT-DAT ";
	private static final String BACKUP_CONFIG = "SlideIT/backup";

	// ===========================================================
	// Fields
	// ===========================================================
	private static String backupFolder = null;

	// ===========================================================
	// Databases
	// ===========================================================

	private static File getDatabaseFile(Context context, String language) {
		return new File(context.getDir("databases", 0), language + ".dat");
	}

	public static boolean hasDatabase(Context context, String language) {
		if (TextUtils.isEmpty(language))
			return false;
		try {
			File file = getDatabaseFile(context, language);
			return file.isFile() && file.length() > 0;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Built in means shipped in the bundled dictionary zip.
	 */
	private static boolean isBuiltin(String language) {
		for (String lng : DefaultConfig.defaultKeyboardLanguages) {
			if (lng.equals(language))
				return true;
		}
		return false;
	}

	public static boolean isLanguageAvailable(Context context, String language) {
		return hasDatabase(context, language) || isBuiltin(language);
	}

	public static DictionaryState getDictionaryState(Context context, String language) {
		if (hasDatabase(context, language))
			return DictionaryState.DICTIONARY_EXISTS;
		if (isBuiltin(language))
			return DictionaryState.DICTIONARY_EXISTS_BUILTIN;
		return DictionaryState.DICTIONARY_NOT_EXISTS;
	}

	public static void prepareDirectory(Context context, String path, boolean create) {
		try {
			File dir = new File(path);
			if (create && !dir.isDirectory())
				dir.mkdirs();
		} catch (Exception e) {
		}
	}

	/**
	 * Drops empty .dat files (left by a failed extraction or copy), so they don't count as
	 * installed languages.
	 */
	public static void refreshDatabases(Context context, String path, boolean clean) {
		prepareDirectory(context, path, true);
		if (!clean)
			return;
		try {
			File[] files = new File(path).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && file.getName().endsWith(".dat") && file.length() == 0)
						file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Puts the built-in dictionary of the language into the databases directory.
	 */
	public static void prepareDictionary(Context context, String language) {
		prepareDirectory(context, context.getDir("databases", 0).getPath(), true);
		ZipDictionary.extractDictionary(context, language);
	}

	/**
	 * Reloads the current language the way a first load does when the engine reports its
	 * dictionary is not the latest version.
	 */
	public static void checkDictionaryUpdate(Context context, boolean force) {
		try {
			refreshDatabases(context, context.getDir("databases", 0).getPath(), true);
			String language = LanguageManager.getCurrentLanguage(context);
			if (TextUtils.isEmpty(language) || DictionaryLoader.isNotReady())
				return;
			if (getDictionaryState(context, language) != DictionaryState.DICTIONARY_EXISTS)
				return;
			if (force || !IEngineLib.doIsLastDictionaryVersion(language)) {
				EngineTask task = EngineTask.create(context, null, EngineAction.INIT_ENGINE, language, false, 0,
						EngineMode.MODE_FIRST_LOAD_LANGUAGE);
				if (EngineTask.isAnyRunning())
					EngineTask.enqueue(task);
				else
					task.startTask();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The languages with a database, each as a SortableFile (position, code, display name);
	 * with builtin, the built-in languages not extracted yet are added after them.
	 */
	public static ArrayList listDatabaseLanguages(Context context, boolean builtin) {
		ArrayList<SortableFile> list = null;
		try {
			list = new ArrayList<SortableFile>(4);
			ArrayList<String> codes = new ArrayList<String>(4);
			String[] dbs = context.getDir("databases", 0).list();
			if (dbs != null) {
				for (String db : dbs) {
					if (db.length() == 7 && db.endsWith(".dat")) {
						String code = db.substring(0, 3);
						if (SlideItUtil.containsLanguage(code) && hasDatabase(context, code))
							codes.add(code);
					}
				}
			}
			if (builtin) {
				for (String code : DefaultConfig.defaultKeyboardLanguages) {
					if (!codes.contains(code))
						codes.add(code);
				}
			}
			for (String code : codes) {
				list.add(new SortableFile(list.size(), code, SlideItUtil.getLanguageDisplayName(code)));
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// ===========================================================
	// Backups
	// ===========================================================

	public static String getLanguageConfig() {
		return BACKUP_CONFIG;
	}

	/**
	 * Sets the backup folder to the given folder of the external storage.
	 */
	public static void setupLanguage(Context context, String config, boolean create) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), config);
			backupFolder = folder.getPath();
			if (create)
				folder.mkdirs();
		} catch (Exception e) {
		}
	}

	public static String getBackupFolder() {
		if (backupFolder == null)
			backupFolder = new File(Environment.getExternalStorageDirectory(), BACKUP_CONFIG).getPath();
		return backupFolder;
	}

	private static File getBackupFile(String language) {
		return new File(getBackupFolder(), language + ".dat");
	}

	public static boolean backupExists(String language) {
		try {
			return getBackupFile(language).isFile();
		} catch (Exception e) {
		}
		return false;
	}

	public static ArrayList listBackupDictionaries(Context context) {
		ArrayList<SortableFile> list = new ArrayList<SortableFile>(4);
		try {
			String[] files = new File(getBackupFolder()).list();
			if (files != null) {
				for (String name : files) {
					if (name.length() == 7 && name.endsWith(".dat")) {
						String code = name.substring(0, 3);
						if (SlideItUtil.containsLanguage(code))
							list.add(new SortableFile(list.size(), code, SlideItUtil.getLanguageDisplayName(code)));
					}
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Number of words of a .dat file, -2 when it isn't a dictionary file.
	 */
	private static int countWords(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = reader.readLine();
			if (line == null || !line.startsWith(DAT_HEADER))
				return -2;
			int words = 0;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("W\t"))
					words++;
			}
			return words;
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Imports the backup of the language into the databases directory. Returns its number of
	 * words, -2 when the backup isn't a dictionary, -1 on failure.
	 */
	public static int loadLanguages(Context context, SortableFile request, Handler handler) {
		try {
			File source = getBackupFile(request.fileName);
			int words = countWords(source);
			if (words < 0)
				return words;
			File target = getDatabaseFile(context, request.fileName);
			if (!SlideItUtil.copyStreamToFile(new FileInputStream(source), target.getPath()))
				return -1;
			return words;
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Exports the database of the language to the backup folder. Returns 1 when written, -1
	 * otherwise.
	 */
	public static int loadLanguages(Context context, SortableFile request, boolean reload, Handler handler) {
		try {
			File source = getDatabaseFile(context, request.fileName);
			if (!source.isFile())
				return -1;
			File folder = new File(getBackupFolder());
			folder.mkdirs();
			if (SlideItUtil.copyStreamToFile(new FileInputStream(source), getBackupFile(request.fileName).getPath()))
				return 1;
		} catch (Exception e) {
		}
		return -1;
	}
}
