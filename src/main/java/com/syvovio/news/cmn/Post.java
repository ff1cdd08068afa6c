/*
 * Reads one post of the JSON API. Only id and date are required; the other fields default through
 * optString. It also records whether any tag marks it as a slider post, keeps its attachments, and
 * keeps the first YouTube link found in its content.
 */
package com.syvovio.news.cmn;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One post of the JSON API. It is a slider post when it carries the tag with the slug "slider".
 */
public class Post implements Serializable {

	/**
	 * Captures the quoted value of an href or src attribute that points at youtube.com or
	 * youtu.be, with or without www, over http or https, up to the closing quote.
	 */
	private static final Pattern YOUTUBE_URL = Pattern.compile(
			"(?:href|src)\\s*=\\s*[\"'](https?://(?:www\\.)?(?:youtube\\.com|youtu\\.be)/[^\"']+)[\"']");

	private int id;
	private String url;
	private String title;
	private String content;
	private Date publishedDate;
	private boolean sliderPost;
	private String mVideoUrl;
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	public Post(JSONObject json) throws JSONException, ParseException {
		id = json.getInt("id");
		url = json.optString("url");
		title = json.optString("title");
		content = json.optString("content");
		// The date must be year-month-day hours:minutes:seconds, read in the device's default time
		// zone; any other shape throws ParseException and no Post is built.
		publishedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("date"));

		JSONArray tags = json.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			// With |= the flag stays set once any tag matches, whatever the tag order; no tags
			// leave it false.
			sliderPost |= "slider".equals(tags.getJSONObject(i).optString("slug"));
		}
		JSONArray items = json.optJSONArray("attachments");
		for (int i = 0; items != null && i < items.length(); i++) {
			attachments.add(new Attachment(items.getJSONObject(i)));
		}
		// content is never null here, since optString gives an empty string for a missing field.
		// Only the first match is kept; no match leaves mVideoUrl null.
		Matcher matcher = YOUTUBE_URL.matcher(content);
		if (matcher.find()) {
			// fromHtml decodes entities in the attribute, so "&amp;" becomes "&", where
			// VideosActivity's id pattern stops.
			mVideoUrl = Html.fromHtml(matcher.group(1)).toString();
		}
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContentString() {
		return content;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public boolean isSliderPost() {
		return sliderPost;
	}

	public String getVideoUrl() {
		return mVideoUrl;
	}
}
