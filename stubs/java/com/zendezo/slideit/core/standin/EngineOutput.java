/*
 * Stand-in for the gesture engine (the native libSlideITEngine): one result of the engine in plain
 * values. stubs/engine/SlideITEngine.c copies it into the app's DataOutputUI (setEnumValues with
 * the codes below, the other fields by name) and its words into a SuggestionsList.
 */
package com.zendezo.slideit.core.standin;

public final class EngineOutput {
	// Codes as DataOutputUI.setEnumValues takes them
	public int keyCode = 0;
	public int repeatKey = 0;
	public int buttonsFeedbackKey = -1;
	public int guiActionCode = 0;
	public int bannerMessageNumber = 0;
	public int suggestionsScrlDirection = 0;
	public int addSupIconState = 0;
	public int kbdMode;
	public int layoutMode;
	public int caseState;

	public int delLastLetters = 0;
	public int delAfterLetters = 0;
	public int feedbackKey = -1;
	public int symbolsLayoutNumber;
	public String textToInsert = "";
	public String bannerText = "";
	public String bannerMessageText = "";
	public boolean doNothing = false;
	public boolean displaySmileys;

	public String[] suggestions = new String[0];
	public int[] suggestionTypes = new int[0];

	// Set when the result wants suggestions for word; the native side then asks the prediction
	// library with predictSentence, predictPrefix and predictHints (when predictSentence is set)
	// and hands the answer to GestureEngine.suggest.
	public boolean wantSuggestions = false;
	public String word = "";
	public String predictSentence = null;
	public String predictPrefix = "";
	public String predictHints = "";
	// A slide's trail: suggest then puts the word it spells in place of its letters
	public int[] trailX = null, trailY = null;
}
