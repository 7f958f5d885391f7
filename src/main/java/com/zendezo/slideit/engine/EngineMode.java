/*
 * Phase tag an EngineTask carries; getMode reads it and execution resets it.
 */
package com.zendezo.slideit.engine;

public enum EngineMode {

	MODE_UNSPECIFIED,
	
	MODE_FIRST_INIT,
	
	MODE_FIRST_LOAD_LANGUAGE,
	
	MODE_CHANGE_LANGUAGE,
	
	MODE_SAVE_DICTIONARY,
	
}
