/*
 * Enum with a single constant, MAIN_INPUT_VIEW, naming the main input view kind.
 */
package com.zendezo.slideit.core;

public enum InputViewType {
    MAIN_INPUT_VIEW
}
