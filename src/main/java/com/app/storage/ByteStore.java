/*
 * Writes a byte range under a string key and reads a key's bytes back.
 */
package com.app.storage;

public interface ByteStore {
    void write(String key, byte[] data, int offset, int size) throws StorageException;
    byte[] read(String key) throws StorageException;
}
