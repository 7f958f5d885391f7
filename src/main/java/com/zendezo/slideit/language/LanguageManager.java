/*
 * Manages the keyboard's language preferences: a comma-separated "using" list, the current
 * language code and a language order, stored through Preferences2 under keys read from string
 * resources. Codes are checked against LanguageRepository or against the .dat files in the private
 * databases directory. Unavailable codes are pruned, and an empty or unusable list or current code
 * falls back to DefaultConfig languages or "eng". nextLanguage cycles the current code through the
 * pruned using list. Most methods catch any exception and return their default result instead.
 */
package com.zendezo.slideit.language;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendezo.slideit.DefaultConfig;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class LanguageManager {

    /**
     * Being static synchronized, this locks the LanguageManager class, so two repairs cannot run
     * at once. The repository is refreshed from the databases directory before any availability
     * check below.
     */
    public static synchronized void repairLanguagePrefs(Context ctx) {
        // Remove unavailable languages from the using list and validate the current language
        try {
            LanguageRepository.refreshDatabases(ctx, ctx.getDir("databases", Context.MODE_PRIVATE).getPath(), true);
            Resources r = ctx.getResources();
            String usingKey = r.getString(R.string.pref_languageusing_key);
            String currentLangKey = r.getString(R.string.pref_languagecurrent_key);
            String usingLangs = Preferences2.getString2(ctx, usingKey);
            String currentLang = Preferences2.getString2(ctx, currentLangKey);
            // A missing or empty using list is replaced by the default speech languages.
            if (TextUtils.isEmpty(usingLangs)) {
                resetUsingLanguages(ctx);
            } else {
                // remove unsupported using's
                boolean dirty = false;
                String newdata = "";
                String langs[] = usingLangs.split(",");
                if (langs != null && langs.length > 0) {
                    int uix = 0;
                    for (String lang : langs) {
                        if (!LanguageRepository.isLanguageAvailable(ctx, lang)) {
                            dirty = true;
                        } else {
                            // uix counts the kept codes, so a comma goes only between them and
                            // never first; e.g. "eng,xyz,deu" with xyz unavailable becomes
                            // "eng,deu".
                            newdata += ((uix++ > 0) ? "," : "") + lang;
                        }
                    }
                    // The preference is rewritten only when a code was dropped, and if every code
                    // was dropped the defaults are restored rather than saving an empty list.
                    if (dirty) {
                        if (TextUtils.isEmpty(newdata)) {
                            resetUsingLanguages(ctx);
                        } else {
                            Preferences2.putString(ctx, usingKey, newdata);
                        }
                    }
                }
            }
            // defLang starts true, so an empty current code without a usable first-language
            // preference falls through to "eng".
            boolean defLang = true;
            if (TextUtils.isEmpty(currentLang)) {
                // Fetch a default
                String lng = Preferences2.getString2(ctx, r.getString(R.string.pref_languagefirst_key));
                // The first-language preference is used only if it names a language whose database
                // exists.
                if (!TextUtils.isEmpty(lng) && LanguageRepository.hasDatabase(ctx, lng)) {
                    Preferences2.putString(ctx, currentLangKey, lng);
                    defLang = false;
                }
            } else {
                // A non-empty current code is kept only if its database exists; otherwise it is
                // overwritten with "eng".
                defLang = !LanguageRepository.hasDatabase(ctx, currentLang);
            }
            if (defLang) {
                Preferences2.putString(ctx, currentLangKey, "eng");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the using list with the default speech languages joined by commas; a null or
     * empty default array leaves the stored list as it was.
     */
    public static void resetUsingLanguages(Context ctx) {
        try {
            String langs[] = DefaultConfig.defaultSpeechLanguages;
            if (langs != null && langs.length > 0) {
                Preferences2.putString(ctx, ctx.getResources().getString(R.string.pref_languageusing_key), joinCsv(langs));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins codes with commas and no trailing comma: {"eng","deu","fra"} gives "eng,deu,fra", a
     * single code is returned as is, and null or empty input gives "".
     */
    public static String joinCsv(String[] langs) {
        String out = "";
        int ix = 0;
        if (langs != null && langs.length > 0) {
            if (langs.length == 1) {
                out = langs[0];
            } else {
                for (String lang : langs) {
                    out += lang;
                    // ix counts elements, so no comma follows the last one.
                    if (ix++ < langs.length - 1) {
                        out += ",";
                    }
                }
            }
        }
        return out;
    }

    /**
     * Cuts from the first "[" through the first "]" and drops one space before the "[": "English
     * [US] keyboard" gives "English" + " keyboard" = "English keyboard". Text starting with "["
     * comes back unchanged, and null input comes back as null.
     */
    public static String stripBrackets(String output) {
        // Remove a bracketed tag from the text
        try {
            int lbi = output.indexOf("[");
            int rbi = output.indexOf("]");
            if (lbi >= 0 && rbi >= 0) {
                String postString = (rbi + 1) < output.length() ? output.substring(rbi + 1, output.length()) : "";
                String stripped = output.substring(0, lbi);
                if (!TextUtils.isEmpty(stripped)) {
                    stripped = stripped.endsWith(" ") ? stripped.substring(0, stripped.length() - 1) : stripped;
                    return stripped + postString;
                }
            }
        } catch (Exception e) {
        }
        return output;
    }

    /**
     * The display name is found by table index; an unknown code or any exception gives null. The
     * text is changed only when strip is set together with reorder or mirror.
     */
    public static String formatLanguageName(String language, boolean strip, boolean reorder, boolean mirror) {
        try {
            int ix = SlideItUtil.findLanguageIndex(language);
            if (ix >= 0 && ix < LanguageTables.displayNames.length) {
                String displayName = LanguageTables.displayNames[ix];
                if (strip && (reorder || mirror)) {
                    // Reorder or reverse if necessary
                    int i = displayName.indexOf("-");
                    // A "-" in the first position or no "-" at all leaves the name as is.
                    // Otherwise the part after the dash loses its spaces, may be reordered and/or
                    // reversed, and is rejoined after the dash with one space.
                    if (i > 0) {
                        String head = displayName.substring(0, i + 1);
                        String tail = displayName.substring(i + 1, displayName.length()).replaceAll(" ", "");
                        tail = reorder ? TextFormatter.reorderText(tail) : tail;
                        displayName = head + " " + (mirror ? TextFormatter.reverseString(tail) : tail);
                    }
                }
                return displayName;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the list of installed languages, or null if anything throws.
     */
    public static ArrayList listDatabaseLanguages(Context ctx, boolean supplementDefaults) {
        // Find installed database languages
        ArrayList<String> outLangs = null;
        try {
            outLangs = new ArrayList<String>(2);
            String dbs[] = ctx.getDir("databases", Context.MODE_PRIVATE).list();
            if (dbs != null && dbs.length > 0) {
                // Find databases
                for (String db : dbs) {
                    // Only names of exactly seven characters ending in ".dat" count, and the code
                    // is their first three characters: "eng.dat" yields "eng", while "english.dat"
                    // is skipped.
                    if (!TextUtils.isEmpty(db) && db.endsWith(".dat") && db.length() == 7) {
                        outLangs.add(db.substring(0, 3));
                    }
                }
            }
            if (supplementDefaults) {
                // Add the default keyboard languages
                for (String arc : DefaultConfig.defaultKeyboardLanguages) {
                    if (!outLangs.contains(arc)) {
                        outLangs.add(arc);
                    }
                }
            }
        } catch (Exception e) {
            outLangs = null;
        }
        return outLangs;
    }

    /**
     * Copies the non-empty codes from langs.
     */
    public static ArrayList languagesOrDefault(Context ctx, String langs[]) {
        // Return list of languages or the default
        ArrayList<String> lanList = null;
        try {
            lanList = new ArrayList<String>(3);
            if (langs != null && langs.length > 0) {
                for (String lng : langs) {
                    if (!TextUtils.isEmpty(lng)) {
                        lanList.add(lng);
                    }
                }
            }
            // If nothing usable was given, the stored using list is reset as a side effect and the
            // default speech languages are returned instead.
            if (lanList.size() <= 0) {
                LanguageManager.resetUsingLanguages(ctx);
                // Default speech languages
                if (DefaultConfig.defaultSpeechLanguages != null) {
                    for (String lng : DefaultConfig.defaultSpeechLanguages) {
                        lanList.add(lng);
                    }
                }
            }
        } catch (Exception e) {
            lanList = null;
        }
        return lanList;
    }

    public static ArrayList getUsingLanguageList(Context ctx) {
        // Reads the stored using list and substitutes the defaults when it is empty.
        return languagesOrDefault(ctx, getUsingLanguages(ctx));
    }

    public static ArrayList getLanguageList(Context ctx, String langs) {
        // Return list of languages or the default
        ArrayList<String> lanList = null;
        try {
            // A null or empty string becomes a null array, so languagesOrDefault takes its
            // defaults path.
            String langCodes[] = !TextUtils.isEmpty(langs) ? langs.split(",") : null;
            lanList = languagesOrDefault(ctx, langCodes);
        } catch (Exception e) {
        }
        return lanList;
    }

    /**
     * When pref has no current code, this picks the first using code with a database (or "eng"),
     * then persists it and sets it on pref. The result then passes through validateLanguage, which
     * may replace it with "eng". An empty pref.languageUsing gets the resolved code added to the
     * stored list.
     */
    public static String resolveLanguage(Context ctx, Preferences2 pref) {
        // Based on the list of "using" languages in tandem with the current language, a valid selection is determined
        String current = pref.languageCurrent;
        if (TextUtils.isEmpty(current)) {
            // Current language unknown, try to find based on the "using" list
            String usingLangs[] = getUsingLanguages(ctx);
            if (usingLangs != null && usingLangs.length > 0) {
                for (String usingLang : usingLangs) {
                    if (LanguageRepository.hasDatabase(ctx, usingLang)) {
                        current = usingLang;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(current)) {
                current = "eng";
            }
            // Set current language
            LanguageManager lm = new LanguageManager();
            lm.setCurrentLanguage(ctx, current);
            pref.languageCurrent = current;
        }
        // Validate prior to database access
        current = LanguageManager.validateLanguage(ctx, current);
        if (TextUtils.isEmpty(pref.languageUsing)) {
            // Insert current as default in using
            new LanguageManager().addUsingLanguage(ctx, current);
        }
        return current;
    }

    public static boolean hasMultipleDatabases(Context ctx) {
        try {
            // More than one default keyboard language is enough on its own; otherwise installed
            // files named like "eng.dat" are counted until a second one is found.
            if (DefaultConfig.defaultKeyboardLanguages.length > 1) {
                return true;
            }
            int dbcnt = 0;
            String dbs[] = ctx.getDir("databases", Context.MODE_PRIVATE).list();
            if (dbs != null && dbs.length > 0) {
                // Find at least two databases ...
                for (String db : dbs) {
                    if (!TextUtils.isEmpty(db) && db.endsWith(".dat")
                            && db.length() == 7) {
                        dbcnt += 1;
                    }
                    if (dbcnt > 1) {
                        return true;
                    }
                }
                if (dbcnt > 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Installed languages other than the defaults must number more than one.
     */
    public static boolean hasAdditionalDatabaseLanguages(Context ctx) {
        // More than one installed database language besides the default keyboard languages
        try {
            ArrayList langList = listDatabaseLanguages(ctx, false);
            if (langList != null) {
                // Defaults are removed only when more than one language is installed. For example,
                // {eng, deu, fra} with default {eng} leaves {deu, fra} and gives true, while {eng,
                // deu} leaves {deu} and gives false.
                if (langList.size() > 1) {
                    for (String lng : DefaultConfig.defaultKeyboardLanguages) {
                        if (langList.contains(lng)) {
                            langList.remove(lng);
                        }
                    }
                }
                if (langList.size() > 1) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String validateLanguage(Context ctx, String lang) {
        // Check if the given language is usable
        String language = lang;
        // An empty or unavailable code is replaced by "eng", which is also stored as current and
        // appended to the using list. A valid code is returned without writing anything.
        if (TextUtils.isEmpty(language) || !LanguageRepository.isLanguageAvailable(ctx,
                language)) {
            LanguageManager lm = new LanguageManager();
            // Enforce the default language
            language = "eng";
            lm.setCurrentLanguage(ctx, language);
            lm.addUsingLanguage(ctx, language);
        }
        return language;
    }

    public static boolean hasOtherLanguage(Context ctx, String currentLang, String activeLang) {
        // Found a language other than an active language
        boolean found = false;
        try {
            // currentLang is parsed as a comma-separated list. An empty string takes the defaults
            // path, which also resets the stored using list.
            ArrayList langList = LanguageManager.getLanguageList(ctx, currentLang);
            if (langList != null) {
                int size = langList.size();
                // The result is true with two or more entries, or with one entry that differs from
                // activeLang.
                if (size > 1) {
                    found = true;
                } else if (size == 1 && !activeLang.equals((String) langList.get(0))) {
                    found = true;
                }
            }
        } catch (Exception e) {
        }
        return found;
    }

    public static boolean isHebrew(String language) {
        try {
            if (!TextUtils.isEmpty(language)) {
                if (language.equals("heb")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isRightToLeftScript(String language) {
        try {
            if (!TextUtils.isEmpty(language)) {
                // "heb" is not in this set; isRightToLeft combines this check with isHebrew.
                if (language.equals("arb") || language.equals("arm") || language.equals("per") || language.equals("far")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isRightToLeft(String language) {
        try {
            return isHebrew(language) || isRightToLeftScript(language);
        } catch (Exception e) {
        }
        return false;
    }

    public static String getCurrentLanguage(Context ctx) {
        String isoTag = null;
        try {
            isoTag = Preferences2.getString2(ctx, ctx.getResources().getString(R.string.pref_languagecurrent_key));
        } catch (Exception e) {
        }
        return isoTag;
    }

    public String nextLanguage(Context ctx) {
        // This locks this instance, not the class, so it does not exclude a concurrent
        // repairLanguagePrefs on the static lock.
        synchronized (this) {
            // Get current language
            Resources r = ctx.getResources();
            String currentLangKey = r.getString(R.string.pref_languagecurrent_key);
            String usingLangKey = r.getString(R.string.pref_languageusing_key);
            String usingLangList = Preferences2.getString2(ctx, usingLangKey);
            String currentLang = Preferences2.getString2(ctx, currentLangKey);
            try {
                if (!TextUtils.isEmpty(usingLangList)) {
                    String langs[] = usingLangList.split(",");
                    if (langs != null && langs.length > 0) {
                        int lix = 0;
                        int size = langs.length;
                        // Filter
                        ArrayList<String> usingList = new ArrayList<String>();
                        boolean dirty = false;
                        String lang;
                        // Codes the repository reports unavailable are dropped, and the pruned
                        // list is saved only when something was dropped.
                        for (String language : langs) {
                            if (LanguageRepository.isLanguageAvailable(ctx, language)) {
                                usingList.add(language);
                            } else {
                                dirty = true;
                            }
                        }
                        size = usingList.size();
                        if (dirty) {
                            String newdata = "";
                            for (lix = 0; lix < size; lix++) {
                                newdata += usingList.get(lix);
                                if (lix < size - 1) {
                                    newdata += ",";
                                }
                            }
                            Preferences2.putString(ctx, usingLangKey, newdata);
                        }
                        // cix is the position of the current code in the pruned list, or -1 if
                        // absent.
                        int cix = -1;
                        for (lix = 0; lix < size; lix++) {
                            if (currentLang.equals(usingList.get(lix))) {
                                cix = lix;
                                break;
                            }
                        }
                        // The next code wraps to the first. For example, using "eng,deu,fra" with
                        // current "fra" picks "eng", and a current code not in the list also picks
                        // the first. If the pruned list is empty, get(0) throws, the catch absorbs
                        // it, and the stored current code is validated unchanged.
                        if (cix == -1) {
                            lang = usingList.get(0);
                        } else {
                            if (cix == (size - 1)) {
                                lang = usingList.get(0);
                            } else {
                                lang = usingList.get(cix + 1);
                            }
                        }
                        currentLang = lang;
                        setCurrentLanguage(ctx, lang);
                    }
                }
            } catch (Exception e) {
            }
            // Whatever was chosen is still checked, so an unavailable code is replaced by "eng"
            // here.
            return validateLanguage(ctx, currentLang);
        }
    }

    /**
     * Writes the stored preference and the in-memory languageCurrent of the Preferences2 instance,
     * so readers of either see the same code.
     */
    public void setCurrentLanguage(Context ctx, String lang) {
        // Persist current language setting
        final String currentLangKey = ctx.getResources().getString(R.string.pref_languagecurrent_key);
        Preferences2.putString(ctx, currentLangKey, lang);
        final Preferences2 pref = Preferences2.getOrCreate(ctx);
        if (pref != null) {
            pref.languageCurrent = lang;
        }
    }

    public static void saveUsingLanguages(Context ctx, String languages) {
        // Persist using language setting
        try {
            // Empty input is ignored, so this cannot clear the stored list.
            if (!TextUtils.isEmpty(languages)) {
                final String usingLangKey = ctx.getResources().getString(R.string.pref_languageusing_key);
                Preferences2.putString(ctx, usingLangKey, languages);
            }
        } catch (Exception e) {
        }
    }

    public static void saveLanguageOrder(Context ctx, String languageOrder) {
        // Persist language order setting
        try {
            // Empty input is ignored, so a stored order is never cleared here.
            if (!TextUtils.isEmpty(languageOrder)) {
                final String langOrderKey = ctx.getResources().getString(R.string.pref_languageorder_key);
                Preferences2.putString(ctx, langOrderKey, languageOrder);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A language counts as supported only if it appears in the default keyboard languages, matched
     * exactly.
     */
    public static boolean isSupportedLanguage(String language) {
        boolean supported = false;
        try {
            // Supported languages (default)
            for (String lng : DefaultConfig.defaultKeyboardLanguages) {
                if (lng.equals(language)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return supported;
    }

    public static boolean isPersianFamily(String language) {
        try {
            if (!TextUtils.isEmpty(language)) {
                if (language.equals("per") || language.equals("far")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isKorean(String language) {
        try {
            // Unlike the sibling checks, there is no emptiness guard; null input throws inside the
            // try and gives false.
            if (language.equals("kor") || language.equals("kov")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static ArrayList<String> getLanguageOrder(Context ctx) {
        ArrayList<String> langList = null;
        try {
            final String langOrderKey = ctx.getResources().getString(R.string.pref_languageorder_key);
            String langOrder = Preferences2.getString2(ctx, langOrderKey);
            // With no stored order the result is null rather than an empty list; otherwise codes
            // keep their stored order.
            if (!TextUtils.isEmpty(langOrder)) {
                // Comma separated list
                String orderList[] = langOrder.split(",");
                if (orderList != null && orderList.length > 0) {
                    langList = new ArrayList<String>(3);
                    for (String language : orderList) {
                        langList.add(language);
                    }
                }
            }
        } catch (Exception e) {
        }
        return langList;
    }

    /**
     * Returns the raw split of the stored list without availability checks, or null when it is
     * empty or the lookup fails.
     */
    public static String[] getUsingLanguages(Context ctx) {
        String langList[] = null;
        try {
            final String usingLangKey = ctx.getResources().getString(R.string.pref_languageusing_key);
            String list = Preferences2.getString2(ctx, usingLangKey);
            if (!TextUtils.isEmpty(list)) {
                langList = list.split(",");
            }
        } catch (Exception e) {
        }
        return langList;
    }

    public String getLanguageShortCode(Context ctx, String language) {
        try {
            int ix = SlideItUtil.findLanguageIndex(language);
            // The country code at the language's table index is cut to its first two characters
            // and lower-cased, so an entry "USA" gives "us". Unknown codes give "".
            if (ix >= 0 && ix < LanguageTables.countryCodes.length) {
                String cc = LanguageTables.countryCodes[ix];
                cc = cc.length() > 2 ? cc.substring(0, 2) : cc;
                return new String(cc.toLowerCase());
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void addUsingLanguage(Context ctx, String language) {
        try {
            // Add using language
            final String usingLangKey = ctx.getResources().getString(R.string.pref_languageusing_key);
            String usingLangList = Preferences2.getString2(ctx, usingLangKey);
            if (!TextUtils.isEmpty(usingLangList)) {
                // Presence is a substring search on the whole stored string, not a per-entry
                // comparison. A new code is appended after a comma, and an empty list becomes just
                // the code.
                if (!usingLangList.contains(language)) {
                    usingLangList += "," + language;
                }
            } else {
                usingLangList = language;
            }
            Preferences2.putString(ctx, usingLangKey, usingLangList);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the list without every entry equal to language: "eng,deu,eng" minus "eng" gives
     * "deu". The result is saved even when empty, unlike in saveUsingLanguages.
     */
    public void removeUsingLanguage(Context ctx, String language) {
        try {
            // Remove using language, clearing the current language if it is the removed one
            final Resources r = ctx.getResources();
            final String usingLangKey = r.getString(R.string.pref_languageusing_key);
            final String currentLangKey = r.getString(R.string.pref_languagecurrent_key);
            String usingLangList = Preferences2.getString2(ctx, usingLangKey);
            String currentLang = Preferences2.getString2(ctx, currentLangKey);
            if (!TextUtils.isEmpty(usingLangList)) {
                // Rebuild list
                String newList = "";
                boolean havePart = false;
                String parts[] = usingLangList.split(",");
                if (parts != null && parts.length > 0) {
                    for (String part : parts) {
                        if (!language.equals(part)) {
                            // havePart puts commas only between kept entries, so a removed first
                            // entry leaves no leading comma.
                            newList += (havePart ? "," : "") + part;
                            havePart = true;
                        }
                    }
                    // Save using languages
                    Preferences2.putString(ctx, usingLangKey, newList);
                    // If the removed code was current, the current code is stored as empty;
                    // repairLanguagePrefs later treats an empty current code by picking a default.
                    if (!TextUtils.isEmpty(currentLang) && language.equals(currentLang)) {
                        Preferences2.putString(ctx, currentLangKey, "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
