package com.a.c.token;

/**
 * EditType an enumeration of the kinds of edit behind a correction.
 */
public enum EditType
{
  // NONE is either not specified or not applicable,
  // TYPO is a simple typo
  NONE, TYPO,
  // edit mistakes (simple-edit type misspellings)
  DELETE, INSERT, ALTER, SWAP,
  // other mistakes
  MISSPELLING, APOSTROPHE,
}
