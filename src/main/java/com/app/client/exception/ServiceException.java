package com.app.client.exception;

/**
 * A service exception can be seen as a communication failure or a server
 * failure. The exception will wrap the exception and give an explicit message
 * as to what is happening
 * 
 */
public class ServiceException extends ClientException {
  /**
  * Constructor takes exception to rethrow
  */
  public ServiceException(Exception e) {
    // The wrapped exception becomes the cause, and its toString becomes the message.
    super(e);
  }

  /**
  * Constructor that sets the message
  * @param message the message
  */
  public ServiceException(String message) {
    super(message);
  }

  /**
  * Constructor that sets the message and wraps the given exception
  * @param message the message
  * @param wrap the exception to wrap
  */
  public ServiceException(String message, Exception wrap) {
    // The message and the cause are both kept, so the message can describe what failed.
    super(message, wrap);
  }
}
