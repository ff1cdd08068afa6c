package com.syvovio.news.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes downloaded images and scales them to a thumbnail or to the screen's width.
 */
public class ImageUtil {

	/**
	 * Width of the card and grid thumbnails, which are 3:2; set from the screen's width.
	 */
	public static int widthForThumbs;

	public static Bitmap createThumbBitmapFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return Bitmap.createScaledBitmap(bitmap, widthForThumbs, (int) (widthForThumbs / 1.5), true);
		} finally {
			in.close();
		}
	}

	/**
	 * Scales the decoded image to screenWidth, keeping its ratio; url names it for the log.
	 */
	public static Bitmap fixBitmapForSpecificScreen(InputStream in, int screenWidth, String url) throws IOException {
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Cannot decode " + url);
			}
			int height = Math.round((float) bitmap.getHeight() * screenWidth / bitmap.getWidth());
			return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
		} finally {
			in.close();
		}
	}
}
