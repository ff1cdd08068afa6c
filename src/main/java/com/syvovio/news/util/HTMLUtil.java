/*
 * Turns HTML into styled text after changing non-breaking spaces and object-replacement characters
 * to spaces and trimming the result.
 */
package com.syvovio.news.util;

import android.text.Html;
import android.text.Spanned;

public class HTMLUtil {

	public static Spanned parseHTMLTextWithLinks(String str) {
		return Html.fromHtml(str.replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
	}

}
