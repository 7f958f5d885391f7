/*
 * Builds installed theme folders for the theme tests. write makes a folder under the app's "theme"
 * directory and copies each image named in ThemeResources' map from the default theme's assets
 * into its drawable folder. It then writes the given properties text and returns the folder.
 * properties builds a minimal Theme XML holding a name, version code and letter label colour.
 */
package com.zendezo.slideit.theme;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an installed theme the way ThemePackInstall leaves one: app_theme/<folder>/ with
 * ThemeProperties.xml and drawable/<name>.png (the images copied from the default theme's assets).
 */
public final class ThemeFolder {

	public static File write(Context context, String folder, String properties) throws Exception {
		File dir = new File(context.getDir("theme", 0), folder);
		File drawables = new File(dir, "drawable");
		// mkdirs also creates the theme folder itself, which the properties file is written into
		// later.
		drawables.mkdirs();
		SparseArray names = ThemeResources.buildResourceMap();
		for (int i = 0; i < names.size(); i++) {
			String name = ((ThemeSource) names.valueAt(i)).getName() + ".png";
			// Any image the map names but the assets lack makes open throw, and the whole write
			// fails.
			copy(context.getAssets().open("Theme/Default/drawable/" + name), new File(drawables, name));
		}
		writeText(new File(dir, "ThemeProperties.xml"), properties);
		return dir;
	}

	/**
	 * The name is inserted unescaped into both the name and description attributes, so it must not
	 * contain quotes.
	 */
	public static String properties(String name, int versionCode, String letterColor) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<Theme id=\"7\" versionCode=\"" + versionCode + "\" name=\"" + name + "\" description=\"" + name + " keys\">\n"
				+ "  <KeyLetter><Label color=\"" + letterColor + "\" /></KeyLetter>\n"
				+ "</Theme>\n";
	}

	static void writeText(File file, String text) throws Exception {
		OutputStream out = new FileOutputStream(file);
		try {
			// Encoded as UTF-8 to match the declaration that properties writes.
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, File target) throws Exception {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
