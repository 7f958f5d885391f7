/*
 * Features that a platform FeatureManager is asked about; the declaration order fixes each
 * constant's ordinal.
 */
package com.app.client.feature;

/**
 * List of supported features
 */
public enum Feature {
  PREDICTION,

  EMOJI,
  SERVER_PREDICTION,
  AUTO_CORRECTION,
  MYTYPE,
  AUTO_TEXT,
  VOICE_RECOGNITION,
  KEYBOARD_RESIZABLE,
  SHOW_TOP_ROW,
  SHOW_HINTS,
  THEME_SELECTION,
  RATE_THE_KEYBOARD,
  ENGLISH_INTERNAL
}
