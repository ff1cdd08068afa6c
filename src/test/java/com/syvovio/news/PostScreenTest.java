/*
 * Tests the post screen, ActCategoryPosts, opened as a user opens it: by clicking the home card
 * for post 118 and building the screen from the intent that click started. open fills the shared
 * fields (controller, activity, post list and pager) that the other helpers read, so each test
 * calls it first. The tests cover the share dialog shown on opening and back, the video tap,
 * inline image sizing, the four font-size buttons, arrow navigation at both ends, the menu and
 * dialog shares, and recreation.
 */
package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.news.cmn.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostScreenTest {

	/**
	 * Set by open; after recreation the test refreshes activity and pager from the new instance,
	 * because page and tap read these fields.
	 */
	private ActivityController<ActCategoryPosts> screen;
	private ActCategoryPosts activity;
	private List<Post> posts;
	private ViewPager pager;

	/** Opens post 118 ("Trailer of the week") from its home card, as a user does. */
	private void open() {
		MainActivity main = launch().get();
		cards(main).get(cardTitles(main).indexOf("Trailer of the week")).performClick();
		waitFor("the post screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = nextStarted(main);
		posts = (List<Post>) intent.getSerializableExtra(MainActivity.KEY_SELECTED_POSTS);
		screen = Robolectric.buildActivity(ActCategoryPosts.class, intent).setup();
		activity = screen.get();
		ShadowLooper.idleMainLooper();
		pager = (ViewPager) activity.findViewById(R.id.fra_category_posts_viewpager);
	}

	/** The page on screen. */
	private View page() {
		// Pager children are not kept in item order and neighbours stay attached, so the current
		// page is found by matching the current post's title rather than by child index.
		String title = posts.get(pager.getCurrentItem()).getTitle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.title_text).equals(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for " + title);
	}

	private void tap(int id) {
		// Idles after the click so page moves and share intents have happened before the checks.
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private int drawable(View page, int id) {
		// The resource id the ImageView's drawable was created from, read through the shadow; this
		// tells a button's plain icon from its selected one.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void arrowsFontSizesVideoAndBack() {
		open();
		assertEquals("Trailer of the week", text(page(), R.id.title_text));
		// The share dialog is showing on opening; back hides it without leaving the screen.
		View dialog = activity.findViewById(R.id.fra_category_post_facebook_dialog);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, dialog.getVisibility());
		assertFalse(activity.isFinishing());
		// Tapping the main image of this post opens its video address, start time included.
		page().findViewById(R.id.single_new_main_image).performClick();
		Intent video = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=abc123XYZ_0&t=42s", video.getDataString());

		View page = page();
		TextView content = (TextView) page.findViewById(R.id.single_new_content);
		// The first image span in the content; the test waits until it is scaled to the full
		// screen width.
		ImageSpan inline = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0];
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		waitFor("the inline image", () -> inline.getDrawable().getBounds().width() == width);
		float size = content.getTextSize();
		page.findViewById(R.id.font_size_icon_control).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_font_size_dialog).getVisibility());
		int[] ids = { R.id.image_smallest, R.id.image_smaller, R.id.image_larger, R.id.image_largest };
		int[] plain = { R.drawable.font_size_smallest, R.drawable.font_size_smaller, R.drawable.font_size_larger, R.drawable.font_size_largest };
		int[] selected = { R.drawable.font_size_smallest_selected, R.drawable.font_size_smaller_selected,
				R.drawable.font_size_larger_selected, R.drawable.font_size_largest_selected };
		// Order 3, 0, 2, 1 checks size changes in both directions.
		for (int b : new int[] { 3, 0, 2, 1 }) {
			page.findViewById(ids[b]).performClick();
			// Button b sets the size to the opening size - 3 + 3b px: smallest -3, smaller 0,
			// larger +3, largest +6; for example, b = 3 gives size + 6.
			assertEquals(size - 3 + 3 * b, content.getTextSize(), 0.01);
			// Only the tapped button shows its selected icon; the other three show plain ones.
			for (int o = 0; o < 4; o++) {
				assertEquals(o == b ? selected[o] : plain[o], drawable(page, ids[o]));
			}
		}

		// Steps left one post at a time to the first page, then checks that one more left tap
		// stays at 0.
		for (int i = pager.getCurrentItem(); i > 0; i--) {
			tap(R.id.fra_category_post_navigate_left);
			assertEquals(i - 1, pager.getCurrentItem());
		}
		tap(R.id.fra_category_post_navigate_left);
		assertEquals(0, pager.getCurrentItem());
		// Then steps right through every post in list order; one more right tap stays on the last
		// post.
		for (int i = 1; i < posts.size(); i++) {
			tap(R.id.fra_category_post_navigate_right);
			assertEquals(posts.get(i).getTitle(), text(page(), R.id.title_text));
		}
		tap(R.id.fra_category_post_navigate_right);
		assertEquals(posts.size() - 1, pager.getCurrentItem());

		// The action-bar back button finishes the screen.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuShareMailAndWhatsAppShareThePageOnScreen() {
		open();
		// Registers one plain-text send activity limited to this package, so the dialog button has
		// something to start.
		ResolveInfo whatsapp = new ResolveInfo();
		whatsapp.activityInfo = new ActivityInfo();
		whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
		whatsapp.activityInfo.packageName = "com.whatsapp";
		whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
		whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), whatsapp);

		// Mail hides the opening dialog and shares the post that was opened.
		tap(R.id.ll_share_day_mail);
		assertEquals(View.GONE, activity.findViewById(R.id.fra_category_post_facebook_dialog).getVisibility());
		assertChooserSends(activity, "Trailer of the week", "http://news-portal.example/?p=118");

		// After moving right, the menu share has to use the post now shown, not the one first
		// opened.
		tap(R.id.fra_category_post_navigate_right);
		Post shown = posts.get(pager.getCurrentItem());
		assertNotEquals("Trailer of the week", shown.getTitle());
		shadowOf(activity).clickMenuItem(R.id.single_post_share);
		assertChooserSends(activity, shown.getTitle(), shown.getUrl());

		// The dialog button sends "title - address" straight to the registered package rather than
		// through a chooser.
		tap(R.id.ll_share_dialog_wtsapp);
		Intent text = nextStarted(activity);
		assertEquals("com.whatsapp", text.getPackage());
		assertEquals(shown.getTitle() + " - " + shown.getUrl(), text.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rotationKeepsOneScreenOnThePageShown() {
		open();
		tap(R.id.fra_category_post_navigate_right);
		Post shown = posts.get(pager.getCurrentItem());
		// recreate runs a full destroy-and-create cycle, as rotation does, so the fields are
		// refreshed from the new activity.
		activity = screen.recreate().get();
		ShadowLooper.idleMainLooper();
		pager = (ViewPager) activity.findViewById(R.id.fra_category_posts_viewpager);
		// A single child in the post container shows that recreation did not stack a second copy
		// of the screen's content.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fra_category_post)).getChildCount());
		// The recreated screen stays on the post shown before, and the menu share uses that post.
		assertEquals(shown.getTitle(), text(page(), R.id.title_text));
		shadowOf(activity).clickMenuItem(R.id.single_post_share);
		assertChooserSends(activity, shown.getTitle(), shown.getUrl());
	}
}
