/*
 * Static helpers that copy part of a byte array or join two arrays, treating null or empty input
 * as absent. copyRange returns null for a null or empty source. concat hands back one input
 * unchanged when the other is null or empty.
 */
package com.zendezo.slideit.language;

public final class ByteArrays {
    
    public static byte[] copyRange(byte[] src, int from, int length) {
        byte[] dst = null;
        if (src != null && src.length > 0) { 
            dst = new byte[length]; 
            System.arraycopy(src, from, dst, 0, length);
        }
        return dst;
    }
    
    public static byte[] copyFrom(byte[] src, int from) {
        return copyRange(src, from, src.length - from);
    }
    
    /**
     * No new array is allocated unless both inputs hold bytes; when both are null or empty, res
     * stays null, and a returned input is the same array object.
     */
    public static byte[] concat(byte[] dst, byte[] src) {
        byte[] res = null;
        if ( dst == null || src == null ) {
            if ( dst == null && src != null && src.length > 0 )
                res = src;
            else if ( src == null && dst != null && dst.length > 0 )
                res = dst;
        } else {
            if ( src.length == 0 )
                res = dst;
            else if ( dst.length == 0 )
                res = src;
            else {
                res = new byte[dst.length + src.length];
                System.arraycopy(dst, 0, res, 0, dst.length);
                System.arraycopy(src, 0, res, dst.length, src.length);
            }
        }
        return res;
    }

}
