/*
 * Loads UI strings from XML assets at Text/text_<code>.xml, where code is one of eleven two-letter
 * UI language codes. resolveLanguage turns a UI language setting (a two-letter code, "langLocale"
 * or "langDictionary") plus a dictionary code into a pair: dictionary code and UI code.
 * loadMainStrings uses that pair to pick the file and to decide whether to reverse right-to-left
 * text. fillStrings then copies the string elements of one named section into the caller's map.
 * languageCodes, codeGroups and languageNames are parallel arrays sharing one index. Exceptions
 * are caught throughout, leaving results null or the map partly filled.
 */
package com.zendezo.slideit.language;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.dataobject.LanguageEntry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalizedTextLoader
{
    /**
     * Supplies both the asset manager for the XML files and the configuration that gives the
     * device locale.
     */
    private Resources resources;

    /**
     * Index i here matches codeGroups[i] and languageNames[i], so all three arrays must keep the
     * same order and length.
     */
    private final String[] languageCodes = new String[] { "en", "es", "fr", "de", "ru", "it", "he", "ar", "tr", "pt", "ko" };

    private final String defaultLanguage = "en";
    
    /**
     * Dictionary codes belonging to each UI language. The first code of a group is the one
     * resolveLanguage returns for that UI language.
     */
    private final String[][] codeGroups = new String[][] 
            { new String[] { "eng", "ena", "enf", "enc", "end", "enk", "enz" },
                    new String[] { "spa" },
                    new String[] { "fre", "frb", "frc", "swi" },
                    new String[] { "neo", "grq", "gra", "ger" },
                    new String[] { "rus", "rup" }, 
                    new String[] { "ita" },
                    new String[] { "heb" }, 
                    new String[] { "arb", "arm" }, 
                    new String[] { "tur", "tuf", "tuq" }, 
                    new String[] { "por", "bra" },
                    new String[] { "kor", "kov" } };
    
    private final String[] languageNames = new String[] { "English", "Spanish - español", "French - français",
            "German - Deutsch", "Russian - русский язык", "Italian - italiano", "Hebrew - עברית",
            "Arabic - العربية", "Turkish - Türkçe", "Portuguese - português", "Korean - 한국어" };

    /**
     * Returns null if reading the attribute throws. A missing attribute reads as "" under DOM, and
     * fillStrings skips both cases.
     */
    private String getNameAttribute(Element e)
    {
        String val = null;
        try
        {
            val = e.getAttribute("name");
        }
        catch (Exception e2)
        {
        }
        return val;
    }
    
    /**
     * Returns the root element of Text/text_<code>.xml, or null if the asset cannot be opened or
     * parsed. The stream is closed whether or not parsing succeeded.
     */
    private Element loadXml(String code)
    {
        Document document = null;
        Element rootElement = null;
        InputStream is = null;
        try
        {
            AssetManager assetManager = resources.getAssets();

            String fname = "text_" + code + ".xml";
            is = assetManager.open("Text/" + fname);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(is);
            rootElement = document.getDocumentElement();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
            }
            catch (Exception e)
            {
            }
        }
        return rootElement;
    }

    /**
     * Returns the first descendant with the tag in document order, or null when there is none, e
     * is null, or the lookup throws.
     */
    private final Element findFirstByTag(String tagName, Element e)
    {
        if (e != null)
        {
            try
            {
                Element result = null;
                NodeList nl = e.getElementsByTagName(tagName);
                if (nl != null && nl.getLength() > 0)
                    result = (Element) nl.item(0);
                return result;
            }
            catch (Exception e2)
            {
            }
        }
        return null;
    }

    /**
     * Copies every string element under the first section with the given tag into table, keyed by
     * its name attribute. A later entry replaces an earlier one with the same key. When root or
     * the section is null, the resulting exception is caught and nothing more is added.
     */
    private void fillStrings(HashMap table, boolean rightToLeft, String tag, Element root)
    {
        try
        {
            Element e = findFirstByTag(tag, root);
            NodeList stringTags = e.getElementsByTagName("string");
            int len = stringTags.getLength();
            for (int x = 0; x < len; x++)
            {
                e = (Element) stringTags.item(x);
                String name = getNameAttribute(e);
                if (!TextUtils.isEmpty(name))
                {
                    String val = getElementText(e);
                    // In right-to-left mode every value is reversed except these three names,
                    // which keep their stored order.
                    if (rightToLeft && !name.equals("banner_message_1") 
                            && !name.equals("layout_symbol")
                            && !name.equals("sym_smile"))
                    {
                        val = TextFormatter.reverseString(val);                        
                    }
                    // Elements whose first child is not text give null and are left out of the
                    // table.
                    if (val != null)
                        table.put(name, val);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the index of the group containing the code, or -1 if none does. For example, "bra"
     * gives 9 and "xyz" gives -1.
     */
    private int indexOfCodeGroup(String languageCode)
    {
        int result = -1;
        int len = codeGroups.length;
        for (int x = 0; x < len; x++)
        {
            String[] codes = codeGroups[x];
            for (String str : codes)
            {
                if (str.equals(languageCode))
                {
                    result = x;
                    break;
                }
            }
        }
        return result;
    }

    private int indexOfLanguage(String language)
    {
        int retVal = -1;
        for (int x = 0, len = languageCodes.length; x < len; x++)
        {
            if (languageCodes[x].equals(language))
            {
                retVal = x;
                break;
            }
        }
        return retVal;
    }

    /**
     * Only the first child is read. An empty element, or one whose first child is not character
     * data, gives null.
     */
    private String getElementText(Element e)
    {
        String text = null;
        try
        {
            Node firstChild = e.getFirstChild(); // Must have a text
                                                    // child
            if (firstChild instanceof CharacterData)
                text = ((CharacterData) firstChild).getData();
        }
        catch (Exception e2)
        {
        }
        return text;
    }
    
    public LocalizedTextLoader(Resources resources)
    {
        this.resources = resources;
    }
    
    /**
     * Returns {dictionary code, UI code}, trying three rules in order. A supported two-letter code
     * works directly: "fr" gives {"fre", "fr"}. "langLocale" uses the device locale's language.
     * "langDictionary" uses the dictionary code: "bra" gives {"bra", "pt"}. Anything else,
     * including an unsupported locale or dictionary, or an exception, falls through to {"eng",
     * "en"}.
     */
    public String[] resolveLanguage(String uiLanguage, String dictionaryLanguage)
    {
        String[] retVal = new String[2];
        try
        {
            // Only exact two-letter codes are tried here, so the keywords "langLocale" and
            // "langDictionary" skip this branch.
            if (!TextUtils.isEmpty(uiLanguage) && uiLanguage.length() == 2)
            {
                int langIndex = indexOfLanguage(uiLanguage);
                if (langIndex >= 0)
                {
                    retVal[0] = codeGroups[langIndex][0];
                    retVal[1] = uiLanguage;
                    return retVal;
                }
            }
            if (!TextUtils.isEmpty(uiLanguage) && uiLanguage.equals("langLocale"))
            {
                String lCode = null;
                Configuration conf = resources.getConfiguration();
                Locale locale = conf != null ? conf.locale : null;
                lCode = locale != null ? locale.getLanguage() : null;
                if (!TextUtils.isEmpty(lCode))
                {
                    lCode = lCode.toLowerCase();
                    // Locale may report the legacy code for Hebrew.
                    if (lCode.equals("iw"))
                        lCode = "he";
                    int langIndex = indexOfLanguage(lCode);
                    if (langIndex >= 0)
                    {
                        retVal[0] = codeGroups[langIndex][0];
                        retVal[1] = lCode;
                        return retVal;
                    }
                }
            }
            if (!TextUtils.isEmpty(uiLanguage) && uiLanguage.equals("langDictionary"))
            {
                // The dictionary code itself is kept as the first element, rather than the first
                // code of its group.
                int groupIndex = indexOfCodeGroup(dictionaryLanguage);
                if (groupIndex >= 0)
                {
                    retVal[0] = dictionaryLanguage;                    
                    retVal[1] = languageCodes[groupIndex];
                    return retVal;
                }
            }
        }
        catch (Exception e)
        {
        }
        
        retVal[0] = codeGroups[0][0];
        retVal[1] = defaultLanguage;
        return retVal;
    }
    
    /**
     * Finds one string by name in the file of the UI language that languageCode's group maps to;
     * unknown codes fall back to English. Returns null when the name is absent or the file fails
     * to load. The XML is parsed again on every call.
     */
    public String getString(String languageCode, String name)
    {
        try
        {
            int groupIndex = indexOfCodeGroup(languageCode);
            String code = groupIndex >= 0 ? languageCodes[groupIndex] : defaultLanguage;            
            Element rootElement = loadXml(code);
            
            // A null root from loadXml throws here; the exception is caught and the method returns
            // null.
            NodeList stringTags = rootElement.getElementsByTagName("string");
            int len = stringTags.getLength();
            for (int x = 0; x < len; x++)
            {
                Element e = (Element) stringTags.item(x);
                String nameAttr = e.getAttribute("name");
                if (!TextUtils.isEmpty(nameAttr) && nameAttr.equals(name))
                    return getElementText(e);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }
    
    /**
     * Builds one LanguageEntry per supported UI language, then sorts them by LanguageEntry's
     * natural ordering.
     */
    public List getLanguages()
    {
        List list = new ArrayList();
        LanguageEntry langEntry;
        int langCount = languageCodes.length;
        for (int x = 0; x < langCount; x++)
        {
            String langCode = languageCodes[x];
            String langName = languageNames[x];
            langEntry = new LanguageEntry(1, langCode, langName, true);
            list.add(langEntry);
        }
        Collections.sort(list);
        return list;
    }
    
    /**
     * language names the asset file directly, so "en" reads Text/text_en.xml. Only the VoiceText
     * section is read, and it is never reversed.
     */
    public void loadVoiceStrings(String uiLanguage, String language, HashMap table)
    {
        Element root = loadXml(language);
        fillStrings(table, false, "VoiceText", root);
    }
    
    /**
     * Fills table from the MainLayoutText and TipText sections of the resolved UI language and
     * returns the resolved pair. Returns null if anything throws, for example when settings is
     * null.
     */
    public String[] loadMainStrings(Preferences2 settings, String dictionary, HashMap table)
    {
        String language, langCode;
        String[] result = null;
        try
        {
            result = resolveLanguage(settings.uiLanguage, dictionary);
            language = result[0];
            langCode = result[1];
            // Reversal needs both the drawing setting and a right-to-left result from
            // LanguageManager for the dictionary code. TipText is never reversed.
            boolean rightToLeft = settings.directionalDrawString && LanguageManager.isRightToLeft(language);

            Element root = loadXml(langCode);
            fillStrings(table, rightToLeft, "MainLayoutText", root);
            fillStrings(table, false, "TipText", root);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
    
    /**
     * Same as loadMainStrings but always English and never reversed, returning {"eng", "en"}.
     */
    public String[] loadDefaultStrings(HashMap table)
    {
        String[] result = null;
        try
        {
            result = new String[] { "eng", "en" };
            Element root = loadXml("en");
            fillStrings(table, false, "MainLayoutText", root);
            fillStrings(table, false, "TipText", root);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
}
