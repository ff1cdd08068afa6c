/*
 * Opens the system chooser for an ACTION_SEND intent carrying the given subject and text, so the
 * user can pick an app to send them with.
 */
package com.syvovio.news.share;

import android.content.Context;
import android.content.Intent;

public class MailManager {

	public static void openMailIntent(Context c, String subject, String content) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, content);

		mailIntent.setType("plain/text");
		c.startActivity(Intent.createChooser(mailIntent, "Choose your mail client"));
	}
}
