package com.zendezo.slideit.language;

/**
 * Common superclass of encoders and decoders.
 */
abstract class ByteCoder
{
	/**
	 * Number of valid bytes in {@link #output}.
	 */
	public int outputLength;

	/**
	 * Output bytes.
	 */
	public byte[] output;
}
