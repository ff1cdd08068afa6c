/*
 * Turns the posts fetched by LiveTVActivity into grid cells. Only posts whose video address yields
 * a YouTube id become a Video, so the grid may be shorter than the result or empty.
 */
package com.syvovio.news;

import android.widget.GridView;

import com.syvovio.news.adapter.ImageAdapter;
import com.syvovio.news.cmn.AttachmentType;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.cmn.Video;
import com.syvovio.news.util.ImageUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grid of the category's videos: the screen and fetch of LiveTVActivity, one cell per post that
 * has a YouTube address.
 */
public class VideosActivity extends LiveTVActivity {

	/**
	 * Takes the id after "v=", "embed/" or "youtu.be/". For watch?v=ab-12&t=5 the group is
	 * "ab-12", because [\w-] stops at "&".
	 */
	private static final Pattern VIDEO_ID = Pattern.compile("(?:v=|embed/|youtu\\.be/)([\\w-]+)");

	@Override
	public void onResponseReceived(ArrayList<Post> result) {
		ArrayList<Video> videos = new ArrayList<Video>();
		for (Post post : result) {
			String videoUrl = post.getVideoUrl();
			// A post with no video address is matched against an empty string, finds nothing and
			// is left out.
			Matcher matcher = VIDEO_ID.matcher(videoUrl == null ? "" : videoUrl);
			if (matcher.find()) {
				// Only the first attachment is used, in the size best fitting
				// ImageUtil.widthForThumbs; no attachment or no size gives a null thumbnail.
				AttachmentType thumbnail = post.getAttachments().isEmpty() ? null
						: post.getAttachments().get(0).giveMeBestAttachmentForWidth(ImageUtil.widthForThumbs);
				videos.add(new Video(matcher.group(1), post.getTitle(), thumbnail == null ? null : thumbnail.getUrl()));
			}
		}
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new ImageAdapter(this, videos, getWindowManager().getDefaultDisplay().getWidth()));
	}
}
