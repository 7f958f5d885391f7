/*
 * Pairs raw block bytes for parsing with a size that loaders sum up.
 */
package com.app.prediction;

public class DataBlock {
    public byte[] data;
    public int size;

    public DataBlock(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }
}
