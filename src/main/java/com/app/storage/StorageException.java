/*
 * A checked exception for storage failures, with an optional message and cause.
 */
package com.app.storage;

public class StorageException extends Exception {
    public StorageException() { super(); }

    public StorageException(String message, Throwable cause) { super(message, cause); }
}
