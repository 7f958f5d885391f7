/*
 * Holds one server entry for a language pack: its two-letter code, download URL and expected MD5
 * string, which updateLanguagePacks uses to download, verify and record the pack; toString prints
 * the three values on separate lines.
 */
package com.zendezo.slideit.core.aitype;

/** This class stores the information needed for installing a language pack */
final class LangPackInfo {
	public String langCode = null;
	public String url = null;
	public String md5 = null;
	final AiTypeLanguageManager owner;

	public LangPackInfo(AiTypeLanguageManager aiTypeLanguageManager, String langCode, String url, String md5) {
		this.owner = aiTypeLanguageManager;
		this.langCode = langCode;
		this.url = url;
		this.md5 = md5;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("LangPackInfo [ langCode=").append(langCode).append("\n");
		b.append("url=").append(url).append("\n");
		b.append("md5=").append(md5).append(" ]");
		return b.toString();
	}
}
