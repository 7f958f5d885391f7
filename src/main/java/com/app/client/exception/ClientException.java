package com.app.client.exception;

/**
 * Any exception that occurs in the client will derive from this class. These
 * are checked exceptions that should be used to limit what other code needs to
 * know about the client code it is using.
 */
public abstract class ClientException extends Exception {

  /**
   * Constructor without message
   */
  public ClientException() {
    super();
  }

  /**
   * Wraps the given exception
   *
   * @param wrap the exception to wrap
   */
  public ClientException(Exception wrap) {
    // The wrapped exception becomes the cause, and the message is taken from the cause's toString.
    super(wrap);
  }

  /**
   * Constructor that sets the message
   * @param message the message
   */
  public ClientException(String message) {
    super(message);
  }

  /**
   * Constructor that sets the message and wraps the given exception
   * @param message the message
   * @param wrap the exception to wrap
   */
  public ClientException(String message, Exception wrap) {
    // The message and the cause are kept separately, so the message does not repeat the cause.
    super(message, wrap);
  }
}
