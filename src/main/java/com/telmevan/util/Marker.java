/*
 * Declares an empty class with no fields or methods.
 */
package com.telmevan.util;

public class Marker {
}
