/*
 * Starts the offline error screen from any given context.
 */
package com.syvovio.news.offline;

import android.content.Context;
import android.content.Intent;

public class ManagerOffline {

	/**
	 * Opens the offline error screen.
	 */
	public static void loadErrorActivity(Context context) {
		context.startActivity(new Intent(context, ErrorActivity.class));
	}
}
