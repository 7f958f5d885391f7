package com.app.client.parser;

import com.app.client.model.ErrorCode;

/**
 * Reads a server response, looks for some errors the server says.
 */
public final class ServerErrorParser {

  /**
   * Formats an error response of the server.
   *
   * @param serverError
   *          String
   * @return String describing the error, or null if the response is not an error
   */
  public final String parseError(String serverError) {
    String returnString = null;
    if ((serverError != null) && (serverError.length() != 0)) {
      // error messages come in this format
      // !ErrCode:<code>;ErrDesc:<description>
      char start = serverError.charAt(0);
      // Only a response that starts with '!' is an error. Any other response returns null.
      if (start == '!') {
        String[] tokens = serverError.split(";");
        // Exactly two fields are needed, so a ';' inside the description gives the could-not-parse
        // message.
        boolean validError = (tokens.length == 2);
        if (!validError) {
          // error out
          returnString = "Could not parse server error string: " + serverError;
        } else {
          // The code is the text between "ErrCode:" (8 characters) and the first ';':
          // "!ErrCode:5;ErrDesc:x" gives 5. A non-numeric code throws NumberFormatException to the
          // caller.
          Integer errCode = Integer.parseInt(serverError.substring(serverError.indexOf("ErrCode:")+8, serverError.indexOf(';')));
          ErrorCode error = ErrorCode.fromCode(errCode);
          // An unlisted code still formats: 42 gives "unknown error(42): ...".
          String errorCodeName = (error != null) ? error.toString() : "unknown error";
          // The description is everything after "ErrDesc:".
          String errDescription = serverError.substring(serverError.indexOf("ErrDesc:")+8);
          StringBuilder builder = new StringBuilder();
          builder.append(errorCodeName).append("(")
                 .append(errCode).append("): ")
                 .append(errDescription);
          returnString = builder.toString();
        }
      }
    }
    return returnString;
  }

}
