package com.app.client.parser;

import com.app.client.exception.ResponseException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UniqueIdValidator {

  /**
   * Decodes the unique ID sent by the server and checks that it holds 2 to 10 characters.
   * @param uniqueId
   * @return unique ID decoded as UTF-8
   * @throws ResponseException
   */
  public static String decodeUniqueId(String uniqueId) throws ResponseException {

    if (uniqueId == null || uniqueId.length() == 0) {
      throw new ResponseException(
        "uniqueId coming back from the Acme server was null or empty");
    }
    
    // The ID is decoded before the length check, so the 2 to 10 limit counts decoded characters:
    // "a%20b" passes as "a b", three characters.
    try {
      uniqueId = URLDecoder.decode(uniqueId, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected to run.
      throw new ResponseException("UnsupportedEncodingException: UTF-8");
    }
    if (uniqueId.length() < 2 || uniqueId.length() > 10) {
      throw new ResponseException(
        "uniqueId coming back from the Acme server was erroneous: {{"+uniqueId+"}}");
    }
    return uniqueId;
  }
}
