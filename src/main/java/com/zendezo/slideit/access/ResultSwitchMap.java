/*
 * Declares a package-private class with no fields or methods.
 */
package com.zendezo.slideit.access;

class ResultSwitchMap {
}
