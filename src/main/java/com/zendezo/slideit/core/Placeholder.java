/*
 * Empty public class with no members or behavior.
 */
package com.zendezo.slideit.core;

public class Placeholder {
}
