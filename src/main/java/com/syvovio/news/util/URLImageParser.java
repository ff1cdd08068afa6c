package com.syvovio.news.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.net.URL;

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

		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					return ImageUtil.fixBitmapForSpecificScreen(new URL(source).openStream(), width, source);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					drawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), bitmap));
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					drawable.setLevel(1);
					// Setting the text again lays it out around the image's new size.
					mContainer.setText(mContainer.getText());
				}
			}
		}.execute();

		return drawable;
	}
}
