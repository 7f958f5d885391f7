/*
 * Decodes a range of base-64 input with android.util.Base64 and copies the bytes into the caller's
 * output buffer, recording their count.
 */
package com.zendezo.slideit.language;

/**
 * Base-64 decoder behind Base64.decodeRange: the decoding is android.util.Base64's, written into output.
 */
class Decoder
{
	public byte[] output;
	public int outputLength;
	private final int flags;

	public Decoder(int flags, byte[] output)
	{
		this.flags = flags;
		this.output = output;
	}

	public boolean process(byte[] input, int offset, int len, boolean finish)
	{
		byte[] decoded;
		try
		{
			decoded = android.util.Base64.decode(input, offset, len, flags);
		}
		catch (IllegalArgumentException e)
		{
			// Bad base-64 leaves output and outputLength unchanged.
			return false;
		}
		// output must be at least as long as decoded, or the copy throws.
		System.arraycopy(decoded, 0, output, 0, decoded.length);
		outputLength = decoded.length;
		return true;
	}
}
