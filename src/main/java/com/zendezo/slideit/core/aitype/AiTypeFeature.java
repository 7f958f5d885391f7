/*
 * AiType feature flags, each a separate bit so several can share one int mask.
 */
package com.zendezo.slideit.core.aitype;

/**
 * AiType feature flags.
 * 
 * */
public enum AiTypeFeature {
	AUTO_COMPLETION(0x1),
	AUTO_CORRECTION(0x2),
	AUTO_TEXT(0x4);

	public final int value;

	private AiTypeFeature(int value) {
		this.value = value;
	}
}
