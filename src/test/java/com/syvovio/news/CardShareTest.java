/*
 * Robolectric tests of the share controls on home cards: the overflow button, and the per-card
 * share panel with its mail and app buttons. Each test launches the app through AppDriver, finds
 * cards by title, clicks their views and checks panel visibility, toasts and started intents. The
 * second test registers a resolver entry, and later drops the active network, to reach the
 * installed-app and offline branches.
 */
package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardShareTest {

	/**
	 * Title of a card that is long enough to be cut in the short share text.
	 */
	private static final String LONG = "Kabaddi league: the home team reaches the final after a thrilling last-minute raid in the semi-final";

	/**
	 * Relies on cards and titles sharing one order. An absent title gives index -1, and get then
	 * throws.
	 */
	private static View card(MainActivity activity, String title) {
		return cards(activity).get(cardTitles(activity).indexOf(title));
	}

	@Test
	public void overflowChooserPanelsAndMail() {
		MainActivity activity = launch().get();
		View card = card(activity, "Trailer of the week");
		card.findViewById(R.id.list_item_main_cell_overflow).performClick();
		// The overflow goes straight to the chooser with the card's title and its post address.
		assertChooserSends(activity, "Trailer of the week", "http://news-portal.example/?p=118");

		View panel = card.findViewById(R.id.ll_main_screen_share);
		// Panel of a second card, used to show that opening one panel closes the other.
		View other = card(activity, LONG).findViewById(R.id.ll_main_screen_share);
		card.findViewById(R.id.list_item_main_cell_share).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Opening the long card's panel hides the first card's panel, so at most one panel shows
		// at a time.
		card(activity, LONG).findViewById(R.id.list_item_main_cell_share).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, other.getVisibility());
		// Back closes the open panel first and keeps the activity instead of leaving the screen.
		activity.onBackPressed();
		assertEquals(View.GONE, other.getVisibility());
		assertFalse(activity.isFinishing());

		card.findViewById(R.id.list_item_main_cell_share).performClick();
		// Mail hides the panel and then opens the chooser.
		panel.findViewById(R.id.ll_main_screen_share_mail).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertChooserSends(activity, "Trailer of the week", "http://news-portal.example/?p=118");
	}

	@Test
	public void twitterCutsLongTitlesAndMissingAppsOrNetworkGiveToasts() {
		MainActivity activity = launch().get();
		View panel = card(activity, LONG).findViewById(R.id.ll_main_screen_share);
		card(activity, LONG).findViewById(R.id.list_item_main_cell_share).performClick();
		// With no matching apps known to the package manager, each of these three buttons only
		// shows a toast and starts nothing.
		panel.findViewById(R.id.ll_main_screen_share_face).performClick();
		assertEquals("There is no Facebook app installed.", ShadowToast.getTextOfLatestToast());
		panel.findViewById(R.id.ll_main_screen_share_wtsapp).performClick();
		assertEquals("There is no WhatsApp app installed.", ShadowToast.getTextOfLatestToast());
		panel.findViewById(R.id.ll_main_screen_share_twitter).performClick();
		assertEquals("There is no Twitter app installed.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));

		// Registers one activity for plain-text ACTION_SEND; the next tap is expected to start it.
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		twitter.activityInfo.applicationInfo = new ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		panel.findViewById(R.id.ll_main_screen_share_twitter).performClick();
		Intent tweet = nextStarted(activity);
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		// Worked example: the 100-character title keeps its first 71 characters, ending in
		// "last-". Then "... Read more: " and the post address are appended.
		assertEquals(LONG.substring(0, 71) + "... Read more: http://news-portal.example/?p=114", tweet.getStringExtra(Intent.EXTRA_TEXT));

		// With no active network, the same tap shows the connectivity toast and starts nothing,
		// even though an app is now registered.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clears earlier toasts so the check reads only the toast from this tap.
		ShadowToast.reset();
		panel.findViewById(R.id.ll_main_screen_share_twitter).performClick();
		assertEquals(activity.getString(R.string.no_internet_connectivity), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
	}
}
