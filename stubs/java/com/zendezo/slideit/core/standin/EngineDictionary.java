/*
 * Stand-in for the gesture engine (the native libSlideITEngine): the dictionary of one language,
 * kept in memory and in its <lang>.dat file in the engine's databases folder. The file is UTF-8
 * text: a header line "SLIDEIT-DAT <version>", then one "W\t<word>" line per word and one
 * "S\t<shortcut>\t<expansion>" line per text-expansion shortcut.
 */
package com.zendezo.slideit.core.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class EngineDictionary {
	static final String HEADER = "SLIDEIT-DAT ";
	/** The format version this engine writes; older files are rewritten on the next save. */
	static final int VERSION = 1;

	private final File file;
	private final int version;
	// lower case -> word as entered
	private final Map<String, String> words = new LinkedHashMap<String, String>();
	private final Map<String, String> shortcuts = new LinkedHashMap<String, String>();
	private boolean changed = false;

	private EngineDictionary(File file, int version) {
		this.file = file;
		this.version = version;
	}

	/** The file's format version, -1 when it is missing or not a dictionary. */
	static int readVersion(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = reader.readLine();
			if (line == null || !line.startsWith(HEADER))
				return -1;
			return Integer.parseInt(line.substring(HEADER.length()).trim());
		} catch (NumberFormatException e) {
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			close(reader);
		}
	}

	/** Null when the file is missing or not a dictionary. */
	static EngineDictionary load(File file) {
		int version = readVersion(file);
		if (version < 0)
			return null;
		EngineDictionary dic = new EngineDictionary(file, version);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\t", 3);
				if (parts.length == 2 && parts[0].equals("W") && parts[1].length() > 0)
					dic.words.put(parts[1].toLowerCase(Locale.ROOT), parts[1]);
				else if (parts.length == 3 && parts[0].equals("S") && parts[1].length() > 0)
					dic.shortcuts.put(parts[1], parts[2]);
			}
		} catch (Exception e) {
			return null;
		} finally {
			close(reader);
		}
		return dic;
	}

	private static void close(BufferedReader reader) {
		try {
			if (reader != null)
				reader.close();
		} catch (Exception e) {
		}
	}

	int getVersion() {
		return version;
	}

	boolean hasChanged() {
		return changed;
	}

	boolean save() {
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
			out.write(HEADER + VERSION + "\n");
			for (String word : words.values())
				out.write("W\t" + word + "\n");
			for (Map.Entry<String, String> sc : shortcuts.entrySet())
				out.write("S\t" + sc.getKey() + "\t" + sc.getValue() + "\n");
			out.flush();
			changed = false;
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	boolean contains(String word) {
		return words.containsKey(word.toLowerCase(Locale.ROOT));
	}

	boolean add(String word) {
		String key = word.toLowerCase(Locale.ROOT);
		if (word.length() == 0 || words.containsKey(key))
			return false;
		words.put(key, word);
		changed = true;
		return true;
	}

	boolean remove(String word) {
		boolean removed = words.remove(word.toLowerCase(Locale.ROOT)) != null;
		changed |= removed;
		return removed;
	}

	/** Adds the whitespace-separated words of text; returns how many were new. */
	int addAll(String text) {
		int added = 0;
		for (String word : text.trim().split("\\s+")) {
			if (add(word))
				added++;
		}
		return added;
	}

	/**
	 * Words that complete typed; after a slide also the words the trail's letters spell, first and
	 * last letter fixed, others skipped (a doubled letter may use one key).
	 */
	List<String> match(String typed, boolean slid) {
		List<String> found = new ArrayList<String>();
		String low = typed.toLowerCase(Locale.ROOT);
		for (Map.Entry<String, String> e : words.entrySet()) {
			String w = e.getKey();
			if ((w.length() > low.length() && w.startsWith(low)) || (slid && spells(low, w)))
				found.add(e.getValue());
		}
		return found;
	}

	static boolean spells(String trail, String w) {
		if (w.length() < 2 || w.charAt(0) != trail.charAt(0)
				|| w.charAt(w.length() - 1) != trail.charAt(trail.length() - 1))
			return false;
		int t = 0;
		for (int i = 0; i < w.length(); i++) {
			if (i > 0 && w.charAt(i) == w.charAt(i - 1))
				continue;
			while (t < trail.length() && trail.charAt(t) != w.charAt(i))
				t++;
			if (t == trail.length())
				return false;
			t++;
		}
		return true;
	}

	/** The shortcut's expansion, whatever the case of shortcut. */
	String expansion(String shortcut) {
		for (Map.Entry<String, String> sc : shortcuts.entrySet()) {
			if (sc.getKey().equalsIgnoreCase(shortcut))
				return sc.getValue();
		}
		return null;
	}

	boolean putShortCut(String shortcut, String expansion, boolean update) {
		if (shortcuts.containsKey(shortcut) != update)
			return false;
		shortcuts.put(shortcut, expansion);
		changed = true;
		return true;
	}

	boolean removeShortCut(String shortcut) {
		boolean removed = shortcuts.remove(shortcut) != null;
		changed |= removed;
		return removed;
	}

	/** Shortcut and expansion pairs, one after the other. */
	String[] shortCuts() {
		String[] pairs = new String[shortcuts.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> sc : shortcuts.entrySet()) {
			pairs[i++] = sc.getKey();
			pairs[i++] = sc.getValue();
		}
		return pairs;
	}
}
