package com.app.client.feature;

import com.client.AppLogger;

import java.util.Properties;

/**
 * Gives access to the platform specific features of the app.
 */
public abstract class FeatureManager {

  /**
   * Instance of this FeatureManager
   */
  private static FeatureManager instance;

  /**
   * Required protected constructor.
   *
   */
  protected FeatureManager() {
    //nop
  }

  /**
   * This method tests whether a given feature is supported
   * on the given platform.
   *
   * @param feature Feature
   * @return boolean
   */
  public static boolean isSupported(Feature feature) {
    // This throws until initialize has loaded an implementation. If loading failed, it keeps
    // throwing.
    if (instance == null) {
      throw new IllegalStateException("FeatureManager must be initialized before queried.");
    }
    return instance._isSupported(feature);
  }

  /**
   * Tests whether the given feature is supported by this instance
   *
   * @param feature Feature
   * @return boolean
   */
  protected abstract boolean _isSupported(Feature feature);


  /**
   * Returns the implementation of a feature for the given task.
   *
   *
   * @param taskType TaskType
   * @param componentType Class
   * @param properties Properties
   * @return Object
   */
  public static Object getFeatureImplementationObject(TaskType taskType, Class componentType, Properties properties) {
    if (instance == null) {
      throw new IllegalStateException("FeatureManager must be initialized before queried.");
    }
    // The result is returned as Object. The loaded implementation decides what it holds for
    // componentType.
    return instance._getFeatureImplementation(taskType, componentType, properties);
  }

  /**
   * This is the protected method that gets implemented by the FeatureManager classes.
   * It returns the implementation of a feature for the given task.
   *
   * @param taskType TaskType
   * @param componentType Class
   * @param properties Properties
   * @return Object
   */
  protected abstract Object _getFeatureImplementation(TaskType taskType, Class componentType, Properties properties);


  /**
   * Gets the instance of this manager object.
   *
   * @return FeatureManager
   */
  protected static FeatureManager getInstance() {
    // This is null before a successful initialize.
    return instance;
  }

  /**
   * Initializes the FeatureManager by loading the class PACKAGE + ".feature.FeatureManager".
   *
   * @param PACKAGE String
   * @param logger AppLogger
   */
  public static void initialize(String PACKAGE, AppLogger logger) {
    // A second call only logs. If loading succeeds, the existing instance is then replaced.
    if (instance != null) {
      logger.trace("Duplicate FeatureManager initialization.");
    }
    try {
      // For example, PACKAGE "com.x" loads "com.x.feature.FeatureManager".
      final String classname = PACKAGE + ".feature.FeatureManager";
      // The class needs an accessible no-argument constructor and must extend this class, or the
      // ClassCastException is caught below.
      instance = (FeatureManager) Class.forName(classname).newInstance();

      logger.trace(classname + " loaded.");
    } catch (final Exception e) {
      // Any failure is only logged. The instance keeps its earlier value, so it stays null if
      // nothing was ever loaded.
      logger.warn("Failed to load FeatureManager", e);
    }
  }
}
