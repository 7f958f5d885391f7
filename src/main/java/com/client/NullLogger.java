package com.client;

/**
 * Logger that drops every message.
 */
public class NullLogger implements AppLogger {
    @Override
    public boolean isLoggable() {
        return false;
    }

    @Override
    public void trace(String message) {
    }

    @Override
    public void trace(String message, Throwable exception) {
    }

    @Override
    public void debug(String message) {
    }

    @Override
    public void debug(String message, Throwable exception) {
    }

    @Override
    public void info(String message) {
    }

    @Override
    public void info(String message, Throwable exception) {
    }

    @Override
    public void warn(String message) {
    }

    @Override
    public void warn(String message, Throwable exception) {
    }

    @Override
    public void error(String message) {
    }
}
