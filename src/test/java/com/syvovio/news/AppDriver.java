/*
 * Starts MainActivity through the launcher intent with the stub server running, then reads the
 * drawer's category titles, the slider's page titles, the home cards and the most recently started
 * intent from the live view tree. Tests call launch, or openLauncher after setting the slider
 * value themselves; both block in waitFor until the drawer list and the card container have
 * content. The reading methods then query that same activity. waitFor runs the queued main-looper
 * work between checks and sleeps between rounds, so that pending work can change the views.
 */
package com.syvovio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.news.settings.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the app as the launcher does, against the stand-in server, and reads its screens. */
final class AppDriver {

	/**
	 * Polls done until it returns true and fails the test after 30 seconds. Each round runs all
	 * queued main-looper work, then sleeps 10 ms so other threads can make progress.
	 */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than being swallowed, so a wait never
				// ends early without notice.
				throw new AssertionError(e);
			}
		}
	}

	/** Launches the manifest's launcher activity against the stand-in server. */
	static ActivityController<MainActivity> launch() {
		// The server has to be running before the activity fetches its first page.
		StubServer.ensureStarted();
		// Sets this static shared with the app on every launch, so each launch starts from the
		// same value whatever an earlier test left in it.
		AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.HOME;
		return openLauncher();
	}

	/** Resolves the launcher activity, starts it as the launcher does and waits for the drawer and the home feed. */
	static ActivityController<MainActivity> openLauncher() {
		// Builds the intent a launcher sends, limited to this package, so the manifest's launcher
		// filter is exercised instead of naming the class directly.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Fails if the manifest routes the launcher to a different activity.
		assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
		// setup drives the activity through create, start and resume, so its views exist before
		// the wait begins.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		MainActivity activity = controller.get();
		// Both lists have to be non-empty; checking only one of them could let a test read a
		// half-loaded screen.
		waitFor("the home feed", () -> categories(activity).size() > 0 && cards(activity).size() > 0);
		return controller;
	}

	/**
	 * Builds the drawer titles in adapter order by asking the adapter for fresh row views rather
	 * than reading on-screen children, so rows scrolled out of view still count. Returns an empty
	 * list while no adapter is set.
	 */
	static List<String> categories(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.sliding_menu_categories_lv);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.category_text));
		}
		return titles;
	}

	/** The titles of the slider's pages, paged through one by one. */
	static Set<String> sliderTitles(MainActivity activity) {
		ViewPager slider = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
		Set<String> titles = new LinkedHashSet<String>();
		// Each page is made current without animation, and the looper is idled so the pager
		// attaches its children. Titles come from every attached child, and the set drops repeats
		// while keeping first-seen order.
		for (int i = 0; i < slider.getAdapter().getCount(); i++) {
			slider.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			for (int c = 0; c < slider.getChildCount(); c++) {
				titles.add(text(slider.getChildAt(c), R.id.cell_slider_item_tv));
			}
		}
		// Returns the slider to its first page so later reads start from a known position.
		slider.setCurrentItem(0, false);
		return titles;
	}

	/**
	 * The direct children of the card container, in on-screen order.
	 */
	static List<View> cards(Activity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_news_container);
		List<View> cards = new ArrayList<View>();
		for (int i = 0; i < container.getChildCount(); i++) {
			cards.add(container.getChildAt(i));
		}
		return cards;
	}

	/**
	 * Fails with an exception if the view holds no TextView with this id.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static List<String> cardTitles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (View card : cards(activity)) {
			titles.add(text(card, R.id.list_item_main_screen_title));
		}
		return titles;
	}

	/**
	 * Pops the next started intent from the shadow's queue, so each call consumes one intent.
	 * Returns null when none are left.
	 */
	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Checks that the activity opened the system chooser to send this subject and text. */
	static void assertChooserSends(Activity activity, String subject, String text) {
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
