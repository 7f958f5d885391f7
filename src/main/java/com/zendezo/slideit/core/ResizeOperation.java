/*
 * Maps an integer code to a resize operation.
 */
package com.zendezo.slideit.core;

public enum ResizeOperation {
	RESIZE(0),
	PLUS(1),
	MINUS(2);

	public final int code;
	private static ResizeOperation [] valuesCache = null;
	
	private ResizeOperation(int code) {
		this.code = code;
	}
	
	public static ResizeOperation fromCode(int code) {
		if (valuesCache == null) valuesCache = values();
		ResizeOperation operation;
		
		try {
			// Codes outside 0 to 2 throw an index exception, caught below, so they give RESIZE;
			// valid codes equal ordinals.
			operation = valuesCache[code];
		} catch (Exception e) {
			operation = RESIZE;
		}
		
		return operation;
	}
}
