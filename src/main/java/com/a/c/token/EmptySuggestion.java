/*
 * Holds one shared Word whose image is the fixed string "@@st@@", reachable through instance.
 */
package com.a.c.token;

import com.app.client.model.Word;

/**
 * Suggestion place holders
 */
public final class EmptySuggestion extends Word
{
  public static final EmptySuggestion instance = new EmptySuggestion();

  private EmptySuggestion()
  {
    // ensure singleton
    super("@@st@@");
  }
}
