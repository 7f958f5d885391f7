/*
 * Makes daemon threads in one shared group, each named LocalPredictorThread plus its id, so
 * prediction threads do not keep the JVM running.
 */
package com.a.c.prediction;

import java.util.concurrent.ThreadFactory;

public final class PredictorThreadFactory implements ThreadFactory {
  private ThreadGroup threadGroup;
  
  public PredictorThreadFactory() {
    threadGroup = new ThreadGroup("LocalPredictionThreadGroup");
  }
  
  @Override
  public final Thread newThread(Runnable r) {
    Thread t = new Thread(threadGroup, r);
    t.setDaemon(true);
    t.setName("LocalPredictorThread" + t.getId());
    return t;
  }
}
