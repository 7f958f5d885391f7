/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package com.app.client.exception;

public class InitializationException extends ClientRuntimeException {

  public InitializationException(String message) {
    super(message);
  }
}
