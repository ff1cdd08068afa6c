/*
 * One cell of the videos grid: a YouTube id, the post title and a thumbnail address, which may be
 * null.
 */
package com.syvovio.news.cmn;

/**
 * A YouTube video shown in the videos grid.
 */
public class Video {

	private String videoId;
	private String title;
	private String thumbnail;

	public Video(String videoId, String title, String thumbnail) {
		this.videoId = videoId;
		this.title = title;
		this.thumbnail = thumbnail;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
