/*
 * Maps an integer code to a slide direction.
 */
package com.zendezo.slideit.core;

public enum SlideDirection {
	REWIND(0),
	NULL_DIRECTION(1),
	LEFT_DIRECTION(2),
	RIGHT_DIRECTION(3);
	
	public final int code;
	private static SlideDirection [] valuesCache = null;
	
	private SlideDirection(int code) {
		this.code = code;
	}
	
	public static SlideDirection fromCode(int code) {
		if (valuesCache == null) valuesCache = values();
		SlideDirection direction;
		
		try {
			// Codes outside 0 to 3 throw and are caught, giving REWIND; for example, fromCode(4)
			// returns REWIND, not NULL_DIRECTION.
			direction = valuesCache[code];
		} catch (Exception e) {
			direction = REWIND;
		}
		
		return direction;
	}
}
