package com.zendezo.slideit.rest;

/**
 * One item of the news feed: its id, title, description and the url it opens.
 */
public class ContentItem {
	public final int id;
	public final String title;
	public final String description;
	public final String url;

	public ContentItem(int id, String title, String description, String url) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
	}
}
