/*
 * Holds fixed defaults: two theme folder paths and the initial keyboard and speech languages.
 */
package com.zendezo.slideit;

public final class DefaultConfig {
    public static final String[] themeDirectories= {"Theme/Default/", "Theme/JBStyle/"};
	public static final String[] defaultKeyboardLanguages={"eng"};
	public static final String[] defaultSpeechLanguages={"eng"};
}
