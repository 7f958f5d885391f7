/*
 * Thread pool for prediction tasks: extra idle threads stop after two seconds, the queue holds
 * maxPoolSize tasks, and overflow goes to RejectedPredictionPolicy.
 */
package com.a.c.prediction;

import com.client.AppLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalPredictorExecutor extends ThreadPoolExecutor {
  public LocalPredictorExecutor(int corePoolSize, int maxPoolSize, AppLogger logger) {
    super(corePoolSize, maxPoolSize, 2, TimeUnit.SECONDS, new ArrayBlockingQueue(maxPoolSize), new PredictorThreadFactory(), new RejectedPredictionPolicy(logger));
  }
}
