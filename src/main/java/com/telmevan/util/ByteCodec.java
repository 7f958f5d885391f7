package com.telmevan.util;

public class ByteCodec {

    /**
     * Read an int from a byte array
     * @param bytes the byte array
     * @param position the position at which to read the int
     * @return the int read
     */
    public static int readInt(byte[] bytes, int position) {
        // Big-endian read: the first byte keeps its sign, and the other three are masked to 0..255
        // so they add as unsigned.
        return (bytes[position] << 24) + ((bytes[position + 1] & 0xFF) << 16) + ((bytes[position + 2] & 0xFF) << 8)
                + (bytes[position + 3] & 0xFF);
    }

    /**
     * Shrink an int to a short by offsetting it by Short.MAX_VALUE.
     * @param i the value to shrink
     * @return the shrunk value
     */
    public static short toOffsetShort(int i) {
        // The stored value is i minus 32767, so -1 becomes -32768 and 65534 becomes 32767. Readers
        // add Short.MAX_VALUE back.
        if (i > Short.MAX_VALUE * 2) {
            throw new IllegalArgumentException("Shrinking " + i + " to short would have fucked the value");
        } else {
            return (short) (i - Short.MAX_VALUE);
        }
    }

    /**
     * Write a short to a byte array.
     * @param bytes the byte array to write to
     * @param position the position to write at
     * @param value the value to write
     */
    public static void writeShort(byte[] bytes, int position, short value) {
        // High byte first, matching readShort.
        bytes[position] = (byte) (value >> 8);
        bytes[position + 1] = (byte) value;
    }

    /**
     * Read a short from a byte array
     * @param bytes the byte array to read from
     * @param position the position to read the short from
     * @return the short read
     */
    public static short readShort(byte[] bytes, int position) {
        // The low byte is masked so it adds as unsigned; the high byte carries the sign.
        return (short) ((bytes[position] << 8) + (bytes[position + 1] & 0xFF));
    }
}
