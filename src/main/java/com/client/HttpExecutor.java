package com.client;

import com.app.client.exception.ServiceException;
import com.app.client.exception.ValidationException;

/**
 * Blocking HTTP GET: fetch returns the body, send discards it.
 */
public interface HttpExecutor {
    String fetch(String url) throws ValidationException, ServiceException;

    void send(String url) throws ValidationException, ServiceException;
}
