/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.zendezo.slideit.access;

class EmptyMarker  {
}
