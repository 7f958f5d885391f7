package com.zendezo.slideit.core.aitype;

/** This enum handle the various cases based on the installed language packs */
public enum LanguageState {
	INSTALLED,						// the language pack is installed
	SHOULD_DOWNLOAD,                // this language pack should be downloaded
	NOT_SUPPORTED;                  // this language pack doesn't exist or should not be downloaded
}
