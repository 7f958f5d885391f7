package com.app.client.parser;

import com.app.client.model.ServerInfo;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  xml event handler for the servers xml
 */
final class ServerListHandler extends DefaultHandler {

  /**
   * @param parser the parser, not used
   * @param servers list that receives the parsed servers
   */
  ServerListHandler(ServerListParser parser, List servers) {
    // The parser argument is ignored. The caller's list is filled in place.
    this.servers = servers;
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    // Checking both names matches Server whether or not namespace processing is on, since
    // localName is empty when it is off.
    if (qName.equals("Server") || (localName.equals("Server"))) {
      this.inServer = true;
      currentText = null;
      // A missing Name attribute gives null, which makes the ServerInfo constructor throw
      // IllegalArgumentException out of the parse.
      currentName = attributes.getValue("Name");
    }
  }

  /**
   * Called for each end tag; leaves the current <Server> element.
   *
   * @param   uri   - The namespace URI, or the empty string if the element has no namespace URI
   *                   or if namespace processing is not being performed.
   * @param   localName - The element's local name, or the empty string if
   *                   namespace processing is not being performed.
   * @param   qName - The qualified name (with prefix),
   *                  or the empty string if raw names are being used.
   */
  @Override
  public final void endElement(String uri, String localName, String qName) {
    // inServer stays true until a closing Server tag is matched by qName.
    if (qName.equals("Server")) {
      if (inServer && currentText != null) {
        servers.add(new ServerInfo(currentName, currentText));
      }
      inServer = false;
    }
  }

  @Override
  public final void characters(char[] ch, int start, int length) {
    if (inServer) {
      // The text of a Server element may arrive over several calls; it is collected here and
      // one ServerInfo is added with the whole text as the ip when the element ends.
      currentText = (currentText == null ? "" : currentText) + new String(ch, start, length);
    }
  }

  private List servers;
  /**
   * This stays false until the first Server start tag.
   */
  private boolean inServer;
  private String currentName = null;
  private String currentText = null;
}
