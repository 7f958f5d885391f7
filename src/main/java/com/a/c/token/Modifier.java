package com.a.c.token;

/**
 * Modifiers governing a WordPrediction
 */
public enum Modifier
{
  SHORT_HINT,
  USE_CONFIDENCE,
  HINT_CONFIDENCE,
  AUTO_CORRECTION,
  AUTO_COMPLETION,
  PRESERVE_CASE,
  USE_SOUNDALIKE,
}
