/*
 * Picks which engine operation EngineTask.execute performs; UNSPECIFIED performs none.
 */
package com.zendezo.slideit.engine;

public enum EngineAction {
		UNSPECIFIED,
		FIRST_INIT,
		INIT_ENGINE,
		SAVE_DICTIONARY
	}
