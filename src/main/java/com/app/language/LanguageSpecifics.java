/*
 * Holds per-language settings: alphabet, punctuation, canned words, a replaceable-character map
 * and model size. The constructor maps each XML element name to a ValueSetter. parse2 resets every
 * setter, then a SAX pass through XmlHandler hands each closed element's text to its setter.
 * parseCannedWords instead fills only the canned words, from comma-separated text.
 */
package com.app.language;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class LanguageSpecifics {
    String alphabet;
    String punctuation;
    List cannedWords;
    Map replaceable;
    String languageModelSize;
    /**
     * XmlHandler looks up each closing element name here, and names with no key are ignored.
     */
    Map handlers = new HashMap();

    public LanguageSpecifics() {
        handlers.put("alphabet", new AlphabetHandler(this));
        handlers.put("punctuation", new PunctuationHandler(this));
        handlers.put("canned-word", new CannedWordHandler(this));
        handlers.put("replaceable", new ReplaceableHandler(this));
        handlers.put("language-model-size", new LanguageModelSizeHandler(this));
    }

    public String getPunctuation() { return punctuation; }

    public void parse2(String data) throws IOException {
        if (data == null || data.length() == 0)
            return;

        // Resetting first replaces the list and map and empties the strings, so values from an
        // earlier call don't carry over.
        for (Object handler: handlers.values())
            ((ValueSetter) handler).reset();
        InputStream in = new ByteArrayInputStream(data.getBytes("UTF-8"));
        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
        InputSource source;
        source = new InputSource(isr);
        source.setEncoding("UTF-8");
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            parser.parse(source, new XmlHandler(this));
        } catch (Exception ex) {
            // Any exception during parsing, runtime ones from setters included, becomes an
            // IOException that keeps only the original message.
            throw new IOException("Failed to parse language specifics XML " + ex.getMessage());
        }
        finally {try { in.close(); } catch (IOException ex) { }}
    }

    public void setCannedWords(List words) { this.cannedWords = words; }

    public List getCannedWords() { return cannedWords; }

    // Plain comma separated data is taken as the canned word list; XML is left to parse2
    public boolean parseCannedWords(String data) {
        if (data != null && data.length() > 0 && data.charAt(0) != '<') {
            // "yes,no," gives ["yes", "no"], because split drops trailing empty strings; the
            // resulting list is fixed-size.
            cannedWords = Arrays.asList(data.split(","));
            return true;
        } else
            return false;
    }

    public Map getReplaceable() { return replaceable; }
}
