package com.app.client.feature;

/**
 * Tasks for which a feature implementation can be requested
 */
public enum TaskType {
  /**
   * These values are passed as the first argument of
   * FeatureManager.getFeatureImplementationObject.
   */
  ON_START_INPUT_TASK,
  CANDIDATE_VIEW_DECORATION_TASK,
  ON_CREATE_TASK,
  ON_FINISH_INPUT_TASK,
  ON_FIRST_KEYSTROKE_TASK,
  ON_FIRST_LAUNCH_TASK
}
