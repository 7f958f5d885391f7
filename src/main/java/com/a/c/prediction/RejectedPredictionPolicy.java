package com.a.c.prediction;

import com.client.AppLogger;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logs a warning for each rejected prediction task and then discards it.
 */
public final class RejectedPredictionPolicy extends ThreadPoolExecutor.DiscardPolicy {
  private AppLogger logger;
  
  public RejectedPredictionPolicy(AppLogger logger) {
    this.logger = logger;
  }
  
  @Override
  public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    // The busy count is a snapshot for the log; DiscardPolicy then drops the task without
    // throwing, so submitters see no exception.
    logger.warn("Prediction aborted by thread pool (" + executor.getActiveCount() + " threads are busy).");
    super.rejectedExecution(r, executor);
  }
}
