package com.app.client.exception;

/**
 * Thrown when a server response cannot be used */
public class ResponseException extends ClientException {

  /**
   * Constructor takes exception to rethrow
   */
  public ResponseException(Exception e) {
    // As in ClientException, the message becomes the wrapped exception's toString.
    super(e);
  }

  /**
   * Constructor that sets the message
   * @param message the message
   */
  public ResponseException(String message) {
    super(message);
  }

  /**
   * Constructor that sets the message and wraps the given exception
   * @param message the message
   * @param wrap the exception to wrap
   */
  public ResponseException(String message, Exception wrap) {
    // The parsers use this to keep the underlying SAX or IO exception as the cause.
    super(message, wrap);
  }


}
