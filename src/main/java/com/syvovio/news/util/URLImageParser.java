package com.syvovio.news.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.syvovio.news.wordpress.FetchImageByUrl;

/**
 * Image getter of the post content: each inline image starts empty and is shown, fitted to the
 * text's width, once it has been downloaded.
 */
public class URLImageParser implements Html.ImageGetter {

	private TextView mContainer;
	private Context mContext;

	public URLImageParser(TextView container, Context context) {
		this.mContainer = container;
		this.mContext = context;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final LevelListDrawable drawable = new LevelListDrawable();
		final int width = mContext.getResources().getDisplayMetrics().widthPixels;

		new FetchImageByUrl(drawable, width, false) {
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// Setting the text again lays it out around the image's new size.
				mContainer.setText(mContainer.getText());
			}
		}.execute(source);

		return drawable;
	}
}
