package com.a.c.token;

/**
 * SourceModel an enumeration of the possible sources that a
 * suggestion can be found.
 */
public enum SourceModel
{
  MUX,
  CORRECTOR_LM,
  PREDICTOR_LM,
  CORRECTOR_ULM,
	PREDICTOR_ULM,
  PREDICTOR_AUTOTEXT,
  PREDICTOR_SERVER,
  CROSS_TRANSLATOR,
}
