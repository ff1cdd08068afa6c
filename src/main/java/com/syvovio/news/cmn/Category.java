package com.syvovio.news.cmn;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A category of the site, as the JSON API's get_category_index lists it.
 */
public class Category implements Serializable {

	private int id;
	private String title;
	private String slug;

	public Category() {
	}

	public Category(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public Category(JSONObject json) {
		this(json.optInt("id"), json.optString("title"));
		this.slug = json.optString("slug");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}
}
