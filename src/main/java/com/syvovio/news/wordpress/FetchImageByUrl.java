package com.syvovio.news.wordpress;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;

import com.syvovio.news.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one image from the first URL argument, either as a thumbnail or scaled to the screen
 * width, and shows it as level 1 of the given drawable.
 */
public class FetchImageByUrl extends AsyncTask<String, Void, Bitmap> {


	private LevelListDrawable mDrawable;
	private int mScreenWidth;
	private boolean mIsThumbnail;

	public FetchImageByUrl(LevelListDrawable drawable, int screenWidth, boolean isThumbnail) {
		this.mDrawable = drawable;
		this.mScreenWidth = screenWidth;
		this.mIsThumbnail = isThumbnail;
	}



	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used; extra arguments are ignored.
		String url = urls[0];
		try {
			return mIsThumbnail 
					? ImageUtil.createThumbBitmapFromUrl(url)
					: ImageUtil.fixBitmapForSpecificScreen(
							new URL(url).openStream(), mScreenWidth, url);			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure yields null, and the drawable stays empty.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			this.mDrawable.addLevel(1, 1, new BitmapDrawable(result));
			this.mDrawable.setBounds(0, 0, result.getWidth(), result.getHeight());
			this.mDrawable.setLevel(1);
		}
	}

}
