/*
 * Data for one symbols layout choice in PrefSymbolsLayouts, with its display text and whether it
 * is selected.
 */
package com.zendezo.slideit.preference;

final class SymbolsLayoutItem {
	final PrefSymbolsLayouts owner;
	public String name;
	public String description;
	public boolean selected = false;
	/**
	 * Index of the layout this item stands for, kept apart from its position in the list.
	 */
	public int layoutIndex;
	
	public SymbolsLayoutItem(PrefSymbolsLayouts owner, int layoutIndex, String name, String description, boolean selected) {
		this.owner = owner;
		this.layoutIndex = layoutIndex;
		this.name = name;
		this.description = description;
		this.selected = selected;
	}
}
