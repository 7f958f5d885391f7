/*
 * Keeps a flip number, 1 or 2, for each LanguageChannel and stores the whole map as XML in one
 * ClientConfig setting. The map is read once at construction by a SAX parse, where
 * DirectoryXmlHandler calls putChannel. Every change through addChannel, putChannel or flipChannel
 * builds a DOM document and writes it back as text. UserLanguageArchiver writes at getFlip, reads
 * at getOppositeFlip and calls flipChannel after each save. The map's accessors and mutators
 * synchronize on the single instance that initialize creates.
 */
package com.a.c.language.user;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.client.ConfigKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UserLanguageModelDirectory
{
    private static UserLanguageModelDirectory instance;
    private ClientConfig store;
    /**
     * Read directly by DirectoryXmlHandler for logging.
     */
    AppLogger logger;
    /**
     * Keyed by LanguageChannel equality (exact language and properties) with Integer flip numbers
     * as values.
     */
    private Map flipCounts;
    
    private UserLanguageModelDirectory(final ClientConfig store, final AppLogger logger) {
        if (this.store == null) {
            this.store = store;
        }
        if (this.logger == null) {
            this.logger = logger;
        }
        if (this.flipCounts == null) {
            this.flipCounts = new HashMap();
        }
        // Must come after flipCounts is created, because the parse calls putChannel on this
        // object. Each of those calls also rewrites the setting.
        this.loadDirectory();
    }
    
    public static UserLanguageModelDirectory getInstance() {
        if (UserLanguageModelDirectory.instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return UserLanguageModelDirectory.instance;
    }
    
    /**
     * Null or empty XML leaves the map as it is. Otherwise the map is cleared and refilled by the
     * handler. A parse error is reported and keeps whatever channels were read before it.
     */
    private Map parseDirectory(final String xml) {
        if (xml != null && xml.length() != 0) {
            this.flipCounts.clear();
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
            try {
                final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                try {
                    // With DOCTYPE declarations rejected, a stored directory that contains one
                    // fails to parse and is reported.
                    parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                }
                catch (Exception ex) {
                    // not every parser knows this feature; the directory is then parsed without it
                }
                parserFactory.newSAXParser().parse(byteArrayInputStream, new DirectoryXmlHandler(this));
            }
            catch (Exception ex) {
                this.logger.reportError("Failed to parse directory XML: " + ex.getMessage());
            }
            finally {
                try {
                    byteArrayInputStream.close();
                }
                catch (IOException ex2) {}
            }
        }
        return null;
    }
    
    /**
     * Only the first call creates the instance; later arguments are ignored.
     */
    public static void initialize(final ClientConfig clientConfig, final AppLogger appLogger) {
        if (UserLanguageModelDirectory.instance == null) {
            UserLanguageModelDirectory.instance = new UserLanguageModelDirectory(clientConfig, appLogger);
        }
    }
    
    private synchronized Map loadDirectory() {
        return this.parseDirectory(this.store.getSetting(ConfigKey.CURRENT_USER_MODEL_ID_MAP));
    }
    
    /**
     * An empty map or a failed build stores "", which parseDirectory treats as no stored
     * directory.
     */
    private synchronized void saveDirectory() {
        final Document document = this.buildDocument();
        String value;
        if (document == null) {
            value = "";
        }
        else {
            final StringBuilder sb = new StringBuilder();
            final Element documentElement = document.getDocumentElement();
            // Writes the root tag, then one line per channel with its attributes and the flip
            // number as text, with each line ending in CRLF. Example:
            // <userLanguageModelDirectory>, then <channel lang="en">2</channel>, then the closing
            // tag.
            sb.append("<").append(documentElement.getNodeName()).append(">\r\n");
            final NodeList elementsByTagName = document.getElementsByTagName("channel");
            for (int i = 0; i < elementsByTagName.getLength(); ++i) {
                final Node item = elementsByTagName.item(i);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    sb.append("<channel");
                    final NamedNodeMap attributes = item.getAttributes();
                    for (int j = 0; j < attributes.getLength(); ++j) {
                        sb.append(" ").append(attributes.item(j).getNodeName());
                        sb.append("=\"").append(attributes.item(j).getNodeValue()).append("\"");
                    }
                    sb.append(">");
                    // The first child is the text node that buildDocument appended with the flip
                    // number.
                    sb.append(item.getFirstChild().getNodeValue());
                    sb.append("</channel>\r\n");
                }
            }
            sb.append("</").append(documentElement.getNodeName()).append(">\r\n");
            value = sb.toString();
        }
        this.store.setSetting(ConfigKey.CURRENT_USER_MODEL_ID_MAP, value);
    }
    
    /**
     * Returns null for an empty map, or after logging any DOM error. Properties become attributes
     * prop1, prop2 and so on, after lang, which DirectoryXmlHandler reads back in that order.
     * Example: ("en","gb") with flip 2 becomes <channel lang="en" prop1="gb">2</channel>.
     */
    private Document buildDocument() {
        Document document = null;
        if (this.flipCounts != null && !this.flipCounts.isEmpty()) {
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                final Element element = document.createElement("userLanguageModelDirectory");
                document.appendChild(element);
                final Iterator<LanguageChannel> iterator = this.getChannels().iterator();
                while (iterator.hasNext()) {
                    final LanguageChannel languageChannel = iterator.next();
                    languageChannel.getLanguage();
                    final Element channelElement = document.createElement("channel");
                    channelElement.setAttribute("lang", languageChannel.getLanguage());
                    int propertyIndex = 1;
                    String[] properties;
                    for (int length = (properties = languageChannel.getProperties()).length, i = 0; i < length; ++i) {
                        final String value = properties[i];
                        channelElement.setAttribute("prop" + propertyIndex, value);
                        ++propertyIndex;
                    }
                    channelElement.appendChild(document.createTextNode(this.getFlip(languageChannel).toString()));
                    element.appendChild(channelElement);
                }
            }
            catch (Exception ex) {
                this.logger.error("Failed to convert directory to XML", ex);
            }
        }
        return document;
    }
    
    /**
     * Sets the channel to flip 1, replacing any flip it already had, and persists the directory.
     */
    public final synchronized void addChannel(final LanguageChannel languageChannel) {
        this.flipCounts.put(languageChannel, 1);
        this.saveDirectory();
    }
    
    public final synchronized void putChannel(final LanguageChannel languageChannel, final int flip) {
        this.flipCounts.put(languageChannel, flip);
        this.saveDirectory();
    }
    
    /**
     * Returns the map's key set view, not a copy, so later changes to the map show through it.
     */
    public final synchronized Set getChannels() {
        return this.flipCounts.keySet();
    }
    
    public final synchronized boolean containsChannel(final LanguageChannel languageChannel) {
        return this.flipCounts.containsKey(languageChannel);
    }
    
    /**
     * Throws IllegalArgumentException for an unknown channel rather than returning null.
     */
    public final synchronized Integer getFlip(final LanguageChannel languageChannel) {
        if (!this.flipCounts.containsKey(languageChannel)) {
            throw new IllegalArgumentException("channel " + languageChannel + " not found in directory: " + this.flipCounts);
        }
        return (Integer) this.flipCounts.get(languageChannel);
    }
    
    /**
     * Example: a stored 1 gives 2, and a stored 2 gives 1. The stored value is not changed.
     */
    public final synchronized Integer getOppositeFlip(final LanguageChannel languageChannel) {
        if (!this.flipCounts.containsKey(languageChannel)) {
            throw new IllegalArgumentException("channel " + languageChannel + " not found in directory: " + this.flipCounts);
        }
        // flip numbers alternate between 1 and 2
        return 3 - ((Integer) this.flipCounts.get(languageChannel)).intValue();
    }
    
    /**
     * Persisted after every flip, so the stored number matches the slot that was last written.
     */
    public final synchronized void flipChannel(final LanguageChannel key) {
        if (!this.flipCounts.containsKey(key)) {
            throw new IllegalArgumentException("channel " + key + " not found in directory for flipping: " + this.flipCounts);
        }
        final int flip = 3 - ((Integer) this.flipCounts.get(key)).intValue();
        this.flipCounts.put(key, flip);
        this.saveDirectory();
    }
    
    /**
     * Sorted with ChannelComparator, so channels that differ only in the case of the language, or
     * that have equal property counts, may appear in either order. Example output:
     * "en:2;fr_CA:1;".
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        final List<LanguageChannel> list = new ArrayList<LanguageChannel>(this.getChannels());
        Collections.sort(list, new ChannelComparator(this));
        for (final LanguageChannel languageChannel : list) {
            sb.append(languageChannel.toString()).append(":").append(this.getFlip(languageChannel)).append(";");
        }
        return sb.toString();
    }
}
