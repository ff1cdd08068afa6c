/*
 * Holds app-wide settings that other code reads statically: switches for ads and sharing, the
 * WordPress server and page size, preference keys, slider and home-mode values, and a list of
 * forbidden category titles. The static block fills that list and creates a shared Category once,
 * when the class is first initialized.
 */
package com.syvovio.news.settings;

import com.syvovio.news.cmn.Category;

import java.util.ArrayList;

public class AppConstants {

	/***************************** ADMOB *****************************/
	public static final boolean ENABLE_ADMOB_HOME_PAGE = true;
	public static final boolean ENABLE_ADMOB_SINGLE_NEW = false;
	public static final boolean ENABLE_FACEBOOK_SHARE = true;
	public static final int ADMOB_REFRESH_INTERVAL = 60;

	/**************************** WORDPRESS ****************************/
	public static final String WORDPRESS_SERVER_URL = "http://news-portal.example/";
	/**
	 * Kept as a String because it is substituted into a %s slot of the request URLs, which gives
	 * count=8.
	 */
	public static final String WORDPRESS_REQUEST_POSTS_COUNT = "8";
	/************************ GOOGLE CLOUD SETTINGS  *******************/
	public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";

	/************************ SHARING SETTINGS  ***********************/
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static final String APP_PICTURE_LINK = null;

	/************************** User Preferences ****************************/
	public static final String PREFERENCE = "NTVPreference";
	public static final String NOTIFICATION_STATE = "notifications";

	/**
	 * Not final, so other code can reassign it. FetchRecentPostsByCategory compares it against
	 * HOME to decide whether to show the slider loading view; with the defaults both are 3, so the
	 * view shows.
	 */
	public static int WORDPRESS_SLIDER_MAX_POSTS = 3;
	public static int HOME = 3;
	public static int NON_HOME = 0;

	/**
	 * The reference is final but the contents are mutable. The static block fills it once with
	 * sixteen titles, one of them plain ASCII, in insertion order and without checking for
	 * duplicates.
	 */
	public static final ArrayList<String> FORBIDDEN_CATEGORY_TITLES = new ArrayList<String>();

	/**
	 * Created in the static block, so it is non-null from the first use of this class; it is
	 * public and non-final, so any code may replace it.
	 */
	public static Category category;
	static {
		FORBIDDEN_CATEGORY_TITLES.add("\u0c06\u0c02\u0c27\u0c4d\u0c30\u0c2a\u0c4d\u0c30\u0c26\u0c47\u0c36\u0c4d \u0c32\u0c47\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c07\u0c02\u0c1f\u0c30\u0c4d\u0c28\u0c47\u0c37\u0c28\u0c32\u0c4d \u0c32\u0c47\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c24\u0c46\u0c32\u0c02\u0c17\u0c3e\u0c23\u0c3e \u0c32\u0c47\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c28\u0c47\u0c37\u0c28\u0c32\u0c4d \u0c32\u0c47\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c2a\u0c4a\u0c32\u0c3f\u0c1f\u0c3f\u0c15\u0c32\u0c4d \u0c32\u0c47\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c17\u0c4b\u0c38\u0c4d\u0c38\u0c3f\u0c2a\u0c4d\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c38\u0c4d\u0c2a\u0c46\u0c37\u0c32\u0c4d\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c32\u0c47\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c28\u0c4d\u0c2f\u0c42\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c39\u0c4b\u0c02 \u0c38\u0c4d\u0c2a\u0c46\u0c37\u0c32\u0c4d\u0c38\u0c4d");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c39\u0c4b\u0c02 \u0c24\u0c3e\u0c1c\u0c3e \u0c35\u0c3e\u0c30\u0c4d\u0c24\u0c32\u0c41");
		FORBIDDEN_CATEGORY_TITLES.add("Uncategorized @Te");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c1a\u0c42\u0c21\u0c02\u0c21\u0c3f");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c15\u0c3e\u0c30\u0c4d\u0c2f\u0c15\u0c4d\u0c30\u0c2e\u0c3e\u0c32\u0c41");
		FORBIDDEN_CATEGORY_TITLES.add("\u0c32\u0c48\u0c2b\u0c4d \u0c38\u0c4d\u0c1f\u0c48\u0c32\u0c4d");
		category = new Category();
	}

}
