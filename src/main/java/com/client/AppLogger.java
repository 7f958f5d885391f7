package com.client;

/**
 * Logger handed through the prediction libraries. isLoggable guards the detailed info messages.
 */
public interface AppLogger {
    boolean isLoggable();

    void trace(String message);

    void trace(String message, Throwable exception);

    void debug(String message);

    void debug(String message, Throwable exception);

    void info(String message);

    void info(String message, Throwable exception);

    void warn(String message);

    void warn(String message, Throwable exception);

    void error(String message);

    default void error(String message, Throwable exception) {
        error(message + ": " + exception);
    }

    default boolean isDebugEnabled() {
        return isLoggable();
    }

    default void verbose(String message) {
        trace(message);
    }

    default void reportError(String message) {
        error(message);
    }
}
