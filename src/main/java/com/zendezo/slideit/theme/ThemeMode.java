/*
 * Style modes; each new ThemeStyle starts in DEFAULT.
 */
package com.zendezo.slideit.theme;

public enum ThemeMode {
	NONE, DEFAULT
}
