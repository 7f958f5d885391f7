/*
 * Enumerates arrow-related theme elements, each with a fixed integer code from 1 to 11.
 */
package com.zendezo.slideit.theme;

public enum ArrowType
{
	
	ARROW_VIEW_BACKGROUND(1),
	ARROW_SURFACE_BACKGROUND(2),
	ARROW_BUTTON_BACKGROUND(3), 
	ARROW_FEEDBACK_BACKGROUND(4), 
	ARROW_MENU_BACKGROUND(5), 
	ARROW_MENU_FEEDBACK_BACKGROUND(6), 
	ARROW_UP(7), 
	ARROW_DOWN(8), 
	ARROW_LEFT(9), 
	ARROW_RIGHT(10),
	ARROWS_MENU(11);
	
	/**
	 * Equals ordinal() plus one for every constant.
	 */
	public final int value;
	
	private ArrowType(int value){
		this.value = value;
	}
}
