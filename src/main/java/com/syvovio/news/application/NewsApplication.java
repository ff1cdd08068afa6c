/*
 * Supplies image-loader settings and the thumbnail width to the rest of the app.
 * createImageLoaderConfiguration builds its defaults through buildImageOptions, and
 * setCorrectScreenWidths writes the static ImageUtil.widthForThumbs that thumbnail scaling and
 * size choice read.
 */
package com.syvovio.news.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvovio.news.util.ImageUtil;

/**
 * The application: image loader settings and the screen-dependent thumbnail width.
 */
public class NewsApplication extends Application {

	public static DisplayImageOptions buildImageOptions(ImageScaleType scaleType, boolean cacheInMemory, boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder()
				.imageScaleType(scaleType)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk)
				.build();
	}

	public static ImageLoaderConfiguration createImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(buildImageOptions(ImageScaleType.EXACTLY_STRETCHED, true, false))
				.build();
	}

	/**
	 * Thumbnails take a third of the screen's width.
	 */
	public static void setCorrectScreenWidths(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division: screens 1080 or 1081 pixels wide both give 360. The field stays 0
		// until this runs, so it must run before thumbnails are sized.
		ImageUtil.widthForThumbs = metrics.widthPixels / 3;
	}
}
