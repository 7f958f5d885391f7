/*
 * Maps an integer code to the keyboard shift state.
 */
package com.zendezo.slideit.core;

public enum ShiftState {
	OFF(0),
	SHIFT(1),
	CAPS(2);
	
	public final int code;
	private static ShiftState [] valuesCache = null;
	
	private ShiftState(int code) {
		this.code = code;
	}
	
	public static ShiftState fromCode(int code) {
		if (valuesCache == null) valuesCache = values();
		ShiftState state;
		
		try {
			// An out-of-range code, such as 3 or -1, throws and is caught, giving OFF.
			state = valuesCache[code];
		} catch (Exception e) {
			state = OFF;
		}
		
		return state;
	}
}
