/*
 * Saves to or loads from a ByteStore under a name, or clears.
 */
package com.app.storage;

public interface DataStore {
    void save(ByteStore store, String name) throws StorageException;
    void load(ByteStore store, String name) throws StorageException;
    void clear();
}
