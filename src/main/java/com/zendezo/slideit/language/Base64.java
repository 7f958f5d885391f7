package com.zendezo.slideit.language;

public class Base64
{
	private Base64()
	{
	}

	/**
	 * str.getBytes() uses the default charset, which is harmless for base-64 text.
	 */
	public static byte[] decode(String str, int flags)
	{
		return decode(str.getBytes(), flags);
	}

	public static byte[] decode(byte[] input, int flags)
	{
		return decodeRange(input, 0, input.length, flags);
	}

	/**
	 * Throws IllegalArgumentException on malformed input.
	 */
	public static byte[] decodeRange(byte[] input, int offset, int len, int flags)
	{
		// The decoder is android.util.Base64's; it throws the same IllegalArgumentException.
		return android.util.Base64.decode(input, offset, len, flags);
	}
}
