/*
 * SAX handler that rebuilds UserLanguageModelDirectory from its stored XML. For each channel
 * element, the attributes give the language and properties and the text gives the flip number, and
 * these are stored through putChannel. Fields hold the element being read between startElement and
 * characters.
 */
package com.a.c.language.user;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class DirectoryXmlHandler extends DefaultHandler
{
    /**
     * True only between a channel's start and end tags, so text outside channels is ignored.
     */
    private boolean inChannel;
    private String language;
    private String[] properties;
    private UserLanguageModelDirectory directory;
    
    DirectoryXmlHandler(final UserLanguageModelDirectory directory) {
        super();
        this.directory = directory;
    }
    
    @Override
    public final void characters(final char[] chars, final int start, final int length) {
        if (this.inChannel) {
            // Expects the whole number in one call. Whitespace or non-digit text throws
            // NumberFormatException, which UserLanguageModelDirectory.parseDirectory catches and
            // reports.
            final int flipNumber = Integer.parseInt(new String(chars, start, length));
            if (this.directory.logger.isDebugEnabled()) {
                this.directory.logger.debug("language='" + this.language + "'");
                for (int i = 0; i < this.properties.length; ++i) {
                    this.directory.logger.debug("  " + this.properties[i]);
                }
                this.directory.logger.debug("  flipNumber=" + flipNumber);
            }
            // putChannel also rewrites the stored directory, once for each channel read.
            this.directory.putChannel(new LanguageChannel(this.language, this.properties), flipNumber);
        }
    }
    
    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        if (qName.equals("channel")) {
            this.inChannel = false;
        }
    }
    
    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if (qName.equals("channel")) {
            this.inChannel = true;
            // first attribute is the language, the rest are the channel's properties
            this.language = attributes.getValue(0);
            // At least one attribute is required. With none, the size is -1 and
            // NegativeArraySizeException ends the parse.
            this.properties = new String[attributes.getLength() - 1];
            for (int i = 0; i < attributes.getLength() - 1; ++i) {
                this.properties[i] = attributes.getValue(i + 1);
            }
        }
    }
}
