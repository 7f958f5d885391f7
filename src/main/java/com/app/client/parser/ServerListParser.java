package com.app.client.parser;

import com.app.client.exception.ResponseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/** 
 * Parses the XML list of servers.
 */
public final class ServerListParser {

  /**
   * Parses the XML list of servers into ServerInfo objects.
   * @param serverResponse
   * @return the list of servers, never empty
   * @throws ResponseException
   */
  public final List parseServerList(String serverResponse) 
    throws ResponseException {
    
    List result = new LinkedList();
    
    // Null and empty input are rejected before any XML work starts.
    if (serverResponse == null) {
      throw new ResponseException("server list XML can not be null");
    }
    else if (serverResponse.length() == 0) {
      throw new ResponseException("server list XML can not be empty");
    }

    // The parser reads bytes, so the string is encoded as UTF-8, which every Java platform
    // supports.
    ByteArrayInputStream in = null;
    try {
      in = new ByteArrayInputStream(serverResponse.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new ResponseException("UnsupportedEncodingException: UTF-8");
    }
    
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // the server list needs no external entities
    try {
      // If the parser rejects either feature, the exception is ignored and parsing continues with
      // the parser's defaults.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // the parser does not support switching these features
    } catch (SAXException e) {
      // the parser does not support switching these features
    }
    SAXParser saxParser = null;
    
    try {
      saxParser = factory.newSAXParser();
      saxParser.getParser();
      saxParser.getXMLReader();
    } catch (ParserConfigurationException e) {
      throw new ResponseException("ParserConfigurationException: ", e);
    } catch (SAXException e) {
      throw new ResponseException("SAXException: ", e);
    }
    
    // The handler appends to result while the document is being parsed.
    ServerListHandler handler = new ServerListHandler(this, result);
    try {
      // Malformed XML is rethrown as a ResponseException with the SAXException as its cause, and
      // the partly filled list is not returned.
      saxParser.parse(in, handler);
    } catch (SAXException e) {
      throw new ResponseException("SAXException: ", e);
    } catch (IOException e) {
      throw new ResponseException("IOException: ", e);
    }

    // A well-formed document with no server text also fails, so a caller never gets an empty list.
    if (result.size() == 0) {
      throw new ResponseException("server list cannot be null or empty");
    }
    
    return result;
  }
}
