/*
 * Stand-in for the obfuscated enum de.androidpit.a.a_2 of the AndroidPIT app-center licensing
 * library: the errors a check can report.
 */
package de.androidpit.a;

public enum a_2 {
	ERROR_NOT_AUTHENTICATED, ERROR_COMMUNICATING_WITH_APPCENTER_0111, ERROR_COMMUNICATING_WITH_APPCENTER_0211
}
