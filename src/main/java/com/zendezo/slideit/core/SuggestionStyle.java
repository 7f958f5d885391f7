/*
 * Defines suggestion display styles, each with a code, a style index and a label. A style can be
 * found from its code or from its label, through two separate tables that are each built on first
 * use of their lookup method.
 */
package com.zendezo.slideit.core;

import android.util.SparseArray;

import java.util.HashMap;

public enum SuggestionStyle {
	DEFAULT_SOL_STYLE(0, 0, "DEFAULT_SOL_STYLE"),
	COMPLETION(1, 1, "COMPLETION"),
	DISAMBIGUATION(2, 2, "DISAMBIGUATION"),
	OFFLINE(3, 3, "OFFLINE"),
	PUNCTUATION_STYLE(4, 4, "PUNCTUATION_STYLE"),
	UNRECOGNIZEDWORD(5, 5, "UNRECOGNIZEDWORD"),
	DISABLED(6, 6, "DISABLED"),
	SHORTCUT(7, 7, "SHORTCUT"),
	PARTIAL(8, 8, "PARTIAL"),
	NUMBERS(9, 9, "NUMBERS"),
	PREDICTION(10, 10, "PREDICTION"),
	SELECTED_STYLE(99, 11, "SELECTED_STYLE");
	
	public final int code;
	/**
	 * Equals the code except for SELECTED_STYLE, whose code 99 maps to index 11, which keeps the
	 * indexes in a run from 0 to 11.
	 */
	public final int styleIndex;
	/**
	 * Key for fromName; the name table takes the labels as they are when that table is first
	 * built.
	 */
	public String label;
	
	private SuggestionStyle(int code, int styleIndex, String label) {
		this.code = code;
		this.styleIndex = styleIndex;
		this.label = label;
	}
	
	private static SparseArray lt = null;
	private static HashMap nameLt = null;
	
	public static SuggestionStyle fromCode(int code) {
		if (SuggestionStyle.lt == null) {
			SuggestionStyle.initLookup();
		}
		
		SuggestionStyle out = (SuggestionStyle) SuggestionStyle.lt.get(code);
		// Codes with no entry, including 11, give DEFAULT_SOL_STYLE.
		return out != null ? out : DEFAULT_SOL_STYLE;
	}
	
	private static void initLookup() {
		SuggestionStyle.lt = new SparseArray(SuggestionStyle.values().length);
		for(SuggestionStyle e : SuggestionStyle.values()) SuggestionStyle.lt.put(e.code, e);
	}
	
	public static SuggestionStyle fromName(String name) {
		if (SuggestionStyle.nameLt == null) {
			SuggestionStyle.initNameLookup();
		}
		
		// Gives null for an unknown label; the match is exact and case-sensitive.
		return (SuggestionStyle) SuggestionStyle.nameLt.get(name);
	}
	
	private static void initNameLookup() {
		SuggestionStyle.nameLt = new HashMap(SuggestionStyle.values().length);
		for(SuggestionStyle e : SuggestionStyle.values()) SuggestionStyle.nameLt.put(e.label, e);
	}
	
}
