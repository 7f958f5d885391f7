/*
 * Immutable-by-convention data for one share/like list row: its type, title text and icon resource
 * id.
 */
package com.zendezo.slideit.preference;

final class ShareLikeItem {
	final PrefShareLike owner;
	public int type;
	public String label;
	public int iconResource;
	
	public ShareLikeItem(PrefShareLike owner, int type, String label, int iconResource) {
		this.owner = owner;
		this.type = type;
		this.label = label;
		this.iconResource = iconResource;
	}
}
