package com.app.client.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Error codes returned by the server, for converting
 * error codes to names.
 */
public enum ErrorCode {
  NoError               (    0),
  /**
   * This is the only negative code.
   */
  InternalError         (   -1),
  ErrorUserNotExist     (    1),
  ErrorUserAuthenticationFailed(       2),
  NoSessionError        (    3),
  NoActivation          (    4),
  NoExistUser           (    5),
  NoUniqueIdSentToServer(    6),
  UserExist             (    7),
  UserActivated         (    8),
  UnknownError          (   99);

  /**
   * Error codes by their integer value.
   */
  private static final Map codesByValue = new HashMap();

  /**
   * The given code value.
   */
  private Integer code;

  static {
    // initialize the integer map for quick enum access later
    for (ErrorCode con : EnumSet.allOf(ErrorCode.class)) {
      // Keys are the boxed code values. Two constants with the same code would leave only the
      // later one in the map.
      codesByValue.put(con.code, con);
    }
  }

  /**
   * @param code Integer
   */
  private ErrorCode(Integer code) {
    this.code = code;
  }

  /**
   * Translates an integer code to its enum value
   * @param code
   * @return the error code, or null for an unknown code
   */
  public static ErrorCode fromCode(Integer code) {
    // An unlisted code such as 42, or null, gives null.
    return (ErrorCode)codesByValue.get(code);
  }
}
