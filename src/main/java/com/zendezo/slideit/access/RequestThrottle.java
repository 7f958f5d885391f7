/*
 * Holds a context, a busy flag cleared at construction and a timeout of 2 * 60. reset does
 * nothing.
 */
package com.zendezo.slideit.access;

import android.content.Context;

public class RequestThrottle {

  private boolean busy = false;
  private Context context;

  public RequestThrottle(Context context) {
    this.context = context;
    busy = false;
  }

  private final int timeout = 2 * 60;

  public synchronized void reset() {
  }
}
