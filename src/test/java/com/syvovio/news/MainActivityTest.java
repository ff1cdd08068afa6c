/*
 * Robolectric tests of the home screen against the stub server. They cover the drawer categories
 * and search filter, the slider and cards, opening a category and going back, paging by pulling,
 * the home button, opening a post, and failures with no network or an unknown category. Most
 * expected values are read straight from the server through feed, so the assertions follow the
 * served data rather than hard-coded titles. Helpers advance the drawer animation frame by frame
 * and build a pull gesture by hand, since the tests drive the main looper's clock themselves.
 */
package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.syvovio.news.cmn.Category;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.offline.ErrorActivity;
import com.syvovio.news.settings.AppConstants;
import com.syvovio.news.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The posts of one page of the stand-in's feed, as the site sends them. */
	private static List<Post> feed(String query) throws Exception {
		// Fetches from the same server address the app uses and asks for eight posts. The
		// Scanner's \A delimiter reads the whole body as one token.
		try (InputStream in = new URL(AppConstants.WORDPRESS_SERVER_URL + query + "&count=8").openStream()) {
			JSONArray items = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("posts");
			List<Post> posts = new ArrayList<Post>();
			for (int i = 0; i < items.length(); i++) {
				// Parses each item with the app's own Post constructor, so titles and slider flags
				// come out as the app reads them.
				posts.add(new Post(items.getJSONObject(i)));
			}
			return posts;
		}
	}

	private static List<String> titles(List<Post> posts) {
		List<String> titles = new ArrayList<String>();
		for (Post post : posts) {
			titles.add(post.getTitle());
		}
		return titles;
	}

	/**
	 * Builds a fresh row view for the title from the drawer's adapter. An absent title gives
	 * position -1.
	 */
	private static View row(MainActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.sliding_menu_categories_lv);
		int position = categories(activity).indexOf(title);
		return list.getAdapter().getView(position, null, list);
	}

	/** Runs the drawer's animation frame by frame to its end, as the display's draws would. */
	private static void settle(MainActivity activity) {
		// Runs 60 frames of 16 ms each, about one second, and calls computeScroll after each frame
		// so the drawer's scroller steps as it would during drawing.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			activity.findViewById(R.id.drawer_layout).computeScroll();
		}
	}

	/** Scrolls the list to its end and pulls it further up, as a finger does. */
	private static void pull(MainActivity activity) {
		PullToRefreshScrollView list = (PullToRefreshScrollView) activity.findViewById(R.id.pull_refresh_scrollview);
		// The looper is idled before and after scrolling so layout has run and the list really
		// sits at its bottom edge.
		ShadowLooper.idleMainLooper();
		list.getRefreshableView().fullScroll(View.FOCUS_DOWN);
		ShadowLooper.idleMainLooper();
		long time = SystemClock.uptimeMillis();
		// Finger path: down at y 400, moves to 380, 370 and 0, then up at 0 (the index is clamped
		// to the last entry), with events 50 ms apart. That is an upward drag of 400 px past the
		// end of the list.
		int[] ys = {400, 380, 370, 0};
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action, 50, ys[Math.min(i, ys.length - 1)], 0));
		}
	}

	private static View actionBarButton(MainActivity activity, int id) {
		return activity.getSupportActionBar().getCustomView().findViewById(id);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void launchShowsCategoriesSliderAndCards() throws Exception {
		MainActivity activity = launch().get();
		assertEquals(Arrays.asList("సినిమా", "లైవ్ tv", "Sports", "వీడియో"), categories(activity));

		List<Post> page = feed("?json=get_recent_posts&page=1");
		List<String> slider = new ArrayList<String>();
		List<Post> cards = new ArrayList<Post>();
		// Splits the page the way the screen is expected to: the first three slider posts go to
		// the slider, and every other post, including any later slider posts, becomes a card in
		// order.
		for (Post post : page) {
			if (post.isSliderPost() && slider.size() < 3) {
				slider.add(post.getTitle());
			} else {
				cards.add(post);
			}
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Height is the display width divided by 1.77, truncated; for example, a width of 720 px
		// gives 406.
		assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getWidth() / 1.77), pager.getLayoutParams().height);
		// Compared as sets, since sliderTitles collects attached children in whatever order the
		// pager holds them.
		assertEquals(new HashSet<String>(slider), new HashSet<String>(sliderTitles(activity)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());

		assertEquals(titles(cards), cardTitles(activity));
		View card = cards(activity).get(0);
		// The card shows the content rendered from HTML, with object-replacement characters turned
		// into spaces and the result trimmed.
		assertEquals(Html.fromHtml(cards.get(0).getContentString()).toString().replace('\uFFFC', ' ').trim(),
				text(card, R.id.list_item_main_screen_content));
		assertEquals(DateUtil.postDateMainListItemFormat.format(cards.get(0).getPublishedDate()), text(card, R.id.list_item_main_date));
		// No raw tag may reach the card text.
		assertFalse(text(card, R.id.list_item_main_screen_content).contains("<"));
	}

	@Test
	public void drawerButtonOpensAndClosesTheDrawer() {
		MainActivity activity = launch().get();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// One button toggles the drawer both ways. settle runs the slide to its end so that
		// isDrawerOpen reports the final state.
		actionBarButton(activity, R.id.actionbar_custom_open_sliding).performClick();
		settle(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		actionBarButton(activity, R.id.actionbar_custom_open_sliding).performClick();
		settle(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void searchNarrowsAndWidensTheCategories() {
		MainActivity activity = launch().get();
		EditText search = (EditText) activity.findViewById(R.id.search_text);
		// "s" leaves only Sports, so matching ignores case. The test waits because the list does
		// not change within setText itself.
		search.setText("s");
		waitFor("the narrowed list", () -> categories(activity).equals(Arrays.asList("Sports")));
		search.setText("");
		waitFor("the whole list", () -> categories(activity).size() == 4);
		// The filter also has to work on Telugu titles.
		search.setText("వీ");
		waitFor("a Telugu prefix", () -> categories(activity).equals(Arrays.asList("వీడియో")));
	}

	@Test
	public void categoryLoadsItsPostsAndBackReturnsHome() throws Exception {
		MainActivity activity = launch().get();
		List<String> home = cardTitles(activity);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.START);
		settle(activity);

		row(activity, "Sports").performClick();
		// The expected titles come from category id 3, which the test takes as the server's id for
		// Sports.
		List<String> sports = titles(feed("?json=get_category_posts&category_id=3&page=1"));
		waitFor("the category's posts", () -> cardTitles(activity).equals(sports));
		settle(activity);
		// A category page hides the slider and closes the drawer.
		assertEquals(View.GONE, activity.findViewById(R.id.slider_posts_viewpager).getVisibility());
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// Rows are rebuilt from the adapter, so the selected colour must come from the adapter's
		// state rather than from a kept view.
		int selected = activity.getResources().getColor(R.color.slider_menu_selected);
		assertEquals(selected, ((ColorDrawable) row(activity, "Sports").getBackground()).getColor());
		assertNotEquals(selected, ((ColorDrawable) row(activity, "సినిమా").getBackground()).getColor());

		// The first back returns to the home feed and shows the slider again without finishing;
		// only the second back finishes the activity.
		activity.onBackPressed();
		waitFor("the home feed", () -> cardTitles(activity).equals(home));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_posts_viewpager).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeReloadsTheFirstPageAndAPullAppendsTheNext() throws Exception {
		MainActivity activity = launch().get();
		List<String> home = cardTitles(activity);
		// A pull at the end appends page 2 after the page 1 cards and moves the page counter to 2.
		pull(activity);
		List<String> more = new ArrayList<String>(home);
		more.addAll(titles(feed("?json=get_recent_posts&page=2")));
		waitFor("the second page", () -> cardTitles(activity).equals(more));
		assertEquals(2, activity.getPageNumber());

		// Opening a category and then pressing home reloads only page 1 and resets the counter to
		// 1.
		row(activity, "సినిమా").performClick();
		waitFor("the category", () -> !cardTitles(activity).containsAll(home));
		activity.findViewById(R.id.homeImage).performClick();
		waitFor("the home feed", () -> cardTitles(activity).equals(home));
		assertEquals(1, activity.getPageNumber());
	}

	@Test
	public void homeBringsTheSliderBackAfterAStartWithoutOne() {
		StubServer.ensureStarted();
		// Starts with the NON_HOME value, which leaves the slider with no adapter after the first
		// load; home then has to build it with three pages.
		AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.NON_HOME;
		MainActivity activity = openLauncher().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
		assertNull(pager.getAdapter());
		activity.findViewById(R.id.homeImage).performClick();
		waitFor("the slider", () -> pager.getAdapter() != null);
		assertEquals(3, sliderTitles(activity).size());
	}

	@Test
	public void tappingACardOrASliderPageOpensThePostWithItsNeighbours() {
		MainActivity activity = launch().get();
		// The third card opens ActCategoryPosts with all eight posts of the page, slider posts
		// included, plus the position of the tapped post within them.
		String title = cardTitles(activity).get(2);
		cards(activity).get(2).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = nextStarted(activity);
		assertEquals(ActCategoryPosts.class.getName(), intent.getComponent().getClassName());
		List<Post> posts = (List<Post>) intent.getSerializableExtra(MainActivity.KEY_SELECTED_POSTS);
		assertEquals(8, posts.size());
		assertEquals(title, posts.get(intent.getIntExtra(MainActivity.KEY_SELECTED_POSITION, -1)).getTitle());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
		// The first attached pager child is taken as the page, and its title is checked against
		// the post at the position passed.
		View page = pager.getChildAt(0);
		page.findViewById(R.id.main_new_image).performClick();
		ShadowLooper.idleMainLooper();
		intent = nextStarted(activity);
		posts = (List<Post>) intent.getSerializableExtra(MainActivity.KEY_SELECTED_POSTS);
		assertEquals(text(page, R.id.cell_slider_item_tv), posts.get(intent.getIntExtra(MainActivity.KEY_SELECTED_POSITION, -1)).getTitle());
	}

	@Test
	public void aFailedFetchOpensTheErrorScreen() {
		MainActivity activity = launch().get();
		// Switches to category 99, so the next pull's fetch is expected to fail and open
		// ErrorActivity.
		activity.setCategory(new Category(99, "Removed from the site"));
		pull(activity);
		// Peeking leaves the intent queued, so nextStarted can pop it.
		waitFor("the error screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ErrorActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void withoutANetworkTheOfflineScreenOpens() {
		MainActivity activity = launch().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the drawer row, the home button and a pull must each start
		// ErrorActivity immediately, without a wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(activity, "Sports").performClick();
		assertEquals(ErrorActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		activity.findViewById(R.id.homeImage).performClick();
		assertEquals(ErrorActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		pull(activity);
		assertEquals(ErrorActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

		// A fresh launch while offline goes straight to the error screen, whose content view's
		// first child shows the no-connectivity text.
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent error = nextStarted(offline);
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
		ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		TextView message = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.no_internet_connectivity), message.getText().toString());
	}
}
