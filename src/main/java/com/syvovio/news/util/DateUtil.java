package com.syvovio.news.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the post cards and of the post screen.
 */
public class DateUtil {

	public static final SimpleDateFormat postDateMainListItemFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
	public static final SimpleDateFormat postDateTitleFormat = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.US);
}
