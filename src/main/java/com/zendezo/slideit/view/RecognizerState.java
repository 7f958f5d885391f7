/*
 * The states a speech recognizer view can be in.
 */
package com.zendezo.slideit.view;

enum RecognizerState {
    LISTENING, WORKING, READY
}
