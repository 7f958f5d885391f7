package com.zendezo.slideit.dataobject;

/**
 * One row of a language list: a language (its code, display name, whether its pack is installed
 * and whether it is in use) or a separator row, told apart by type. Sorted by display name.
 */
public class LanguageEntry implements Comparable {
	public int type;
	public String langCode;
	public String langName;
	public boolean installed;
	public boolean selected;
	public String statusText = "";

	public LanguageEntry(int type, String langCode, String langName, boolean installed) {
		this(type, langCode, langName, installed, false);
	}

	public LanguageEntry(int type, String langCode, String langName, boolean installed, boolean selected) {
		this.type = type;
		this.langCode = langCode;
		this.langName = langName;
		this.installed = installed;
		this.selected = selected;
	}

	public int compareTo(Object o) {
		return langName.compareToIgnoreCase(((LanguageEntry) o).langName);
	}
}
