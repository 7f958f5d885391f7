package com.app.client.exception;

/**
 * Any unchecked exception derives from this. These should normally not be
 * recoverable (should be fatal).
 */
public class ClientRuntimeException extends RuntimeException {

  /**
   * Generic constructor
   */
  public ClientRuntimeException(String message) {
    // There is only a message constructor, so no cause can be attached.
    super(message);
  }
}
