/*
 * A SAX callback that collects each element's character data and, when the element closes, passes
 * that text to the owner's ValueSetter for the element's name.
 */
package com.app.language;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

final class XmlHandler extends DefaultHandler {
    private LanguageSpecifics owner;
    private String text;
    private boolean inText;

    XmlHandler(LanguageSpecifics owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void characters(char[] data, int start, int length) { if (inText) text += new String(data, start, length); }

    @Override
    public final void endElement(String ns, String name, String qName) {
        // Clearing inText here means text that follows a child's close is not appended to its
        // parent.
        inText = false;
        // Without namespace processing, which is the factory default, the local name arrives
        // empty, so the qualified name is the one matched.
        name = name.length() != 0 ? name : qName;
        ValueSetter setter = (ValueSetter) owner.handlers.get(name);
        if (setter != null)
            setter.accept(text);
    }

    @Override
    public final void startElement(String ns, String name, String qName, Attributes attrs) { inText = true; text = ""; }

    // External entities and DTDs are never fetched
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
