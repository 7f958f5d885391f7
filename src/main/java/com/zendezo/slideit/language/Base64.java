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
	 * Throws IllegalArgumentException on malformed input. Example: 8 input bytes reserve 6 output
	 * bytes.
	 */
	public static byte[] decodeRange(byte[] input, int offset, int len, int flags)
	{
		// Allocate space for the most data the input could represent.
		// (It could contain less if it contains whitespace, etc.)
		Decoder decoder = new Decoder(flags, new byte[len * 3 / 4]);

		if (!decoder.process(input, offset, len, true))
		{
			throw new IllegalArgumentException("bad base-64");
		}

		// Maybe we got lucky and allocated exactly enough output space.
		if (decoder.outputLength == decoder.output.length)
		{
			return decoder.output;
		}

		// Need to shorten the array, so allocate a new one of the
		// right size and copy.
		byte[] temp = new byte[decoder.outputLength];
		System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
		return temp;
	}
}
