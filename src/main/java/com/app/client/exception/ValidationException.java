package com.app.client.exception;

/**
 * The validation exception represents a failed validation.
 */
public class ValidationException extends ClientException {

  /**
   * Constructor without message
   */
  public ValidationException() {
    // This is checked, unlike InitializationException: callers must catch or declare it.
    super();
  }
  
  /**
   * Constructor that takes a given message
   * @param message the message
   */
  public ValidationException(String message) {
    super(message);
  }

  /**
   * Constructor that sets the message and wraps the given exception
   * @param message the message
   * @param wrap the exception to wrap
   */
  public ValidationException(String message,
                             Exception wrap) {
    super(message, wrap);
  }
}
