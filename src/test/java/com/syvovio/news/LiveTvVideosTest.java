/*
 * Checks that two drawer rows open grid screens whose cells launch ACTION_VIEW intents for stream
 * and video addresses. tapRow clicks a drawer row and returns the intent it started. grid builds
 * the target screen from that intent and waits for its adapter. tapCells then walks every cell,
 * checks its picture and collects title-to-address pairs, which are compared with expected maps.
 * The live TV test also covers a stream with no app to open it, the action-bar TV button, and a
 * category id that leads to the error screen.
 */
package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvovio.news.cmn.Category;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.offline.ErrorActivity;
import com.syvovio.news.settings.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveTvVideosTest {

	/** Taps the drawer row with this title and returns the intent it started. */
	private static Intent tapRow(MainActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.sliding_menu_categories_lv);
		// The row view is built fresh from the adapter and clicked directly, so the drawer does
		// not have to be open.
		list.getAdapter().getView(categories(activity).indexOf(title), null, list).performClick();
		return nextStarted(activity);
	}

	/** Builds the grid screen from the started intent and waits for its cells. */
	private static GridView grid(Class<? extends LiveTVActivity> screen, Intent started) {
		// Fails early if the row started a different screen than expected.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		GridView grid = (GridView) Robolectric.buildActivity(screen, started).setup().get().findViewById(R.id.grid_view);
		// The test treats a set adapter as the sign that the grid's items have loaded.
		waitFor("the grid", () -> grid.getAdapter() != null);
		return grid;
	}

	/** Taps each cell of the grid screen, handing the last cell on as the grid recycles it, and checks that only posts with
	 *  attachments show a picture; returns each cell's title with the address it opened. */
	private static Map<String, String> tapCells(Class<? extends LiveTVActivity> screen, Intent started, int cells) {
		GridView grid = grid(screen, started);
		Activity activity = (Activity) grid.getContext();
		ListAdapter adapter = grid.getAdapter();
		assertEquals(cells, adapter.getCount());
		Map<String, String> opened = new HashMap<String, String>();
		View cell = null;
		for (int i = 0; i < cells; i++) {
			// Passing the previous cell back as convertView lets the adapter reuse it, as a
			// scrolling grid would. This also checks that a reused cell is rebound to the new
			// item.
			cell = adapter.getView(i, cell, grid);
			ImageView picture = (ImageView) cell.findViewById(R.id.list_item_main_screen_image);
			// A Post with no attachments must leave the picture empty. Every other item must end
			// up with a picture, which the test waits for.
			if (adapter.getItem(i) instanceof Post && ((Post) adapter.getItem(i)).getAttachments().isEmpty()) {
				assertNull(picture.getDrawable());
			} else {
				waitFor("the picture", () -> picture.getDrawable() != null);
			}
			cell.performClick();
			Intent view = nextStarted(activity);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// Keyed by title, so the comparison ignores cell order.
			opened.put(text(cell, R.id.list_item_main_screen_title), view.getDataString());
		}
		return opened;
	}

	@Test
	public void liveTvRowAndTvButtonOpenTheStreams() {
		// Resets the static category shared with the app before launching.
		AppConstants.category = new Category();
		MainActivity activity = launch().get();
		Intent row = tapRow(activity, "లైవ్ tv");
		Map<String, String> streams = new HashMap<String, String>();
		streams.put("న్యూస్ 24x7 లైవ్", "http://news.example/live/one.m3u8");
		streams.put("Sports channel live", "http://news.example/live/two.m3u8");
		streams.put("భక్తి ఛానల్ లైవ్", "http://news.example/live/three.m3u8");
		streams.put("Radio live, no picture", "http://news.example/live/four.m3u8");
		// Four cells are expected, each opening its own stream address.
		assertEquals(streams, tapCells(LiveTVActivity.class, row, 4));
		// From here on, starting an activity that nothing resolves throws
		// ActivityNotFoundException; the expected toast shows that the screen handles this case.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GridView grid = grid(LiveTVActivity.class, row);
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("There is no app installed that can open this stream.", ShadowToast.getTextOfLatestToast());

		activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_livetv).performClick();
		Intent button = nextStarted(activity);
		assertEquals(LiveTVActivity.class.getName(), button.getComponent().getClassName());
		// The action-bar button hands the screen a Category with id 5 under the CATEGORY extra.
		assertEquals(5, ((Category) button.getSerializableExtra("CATEGORY")).getId());
		// With category 99 instead, the load is expected to end on ErrorActivity. The wait only
		// peeks, so nextStarted can still pop that intent.
		Activity gone = Robolectric.buildActivity(LiveTVActivity.class, button.putExtra("CATEGORY", new Category(99, "Removed"))).setup().get();
		waitFor("the error screen", () -> shadowOf(gone).peekNextStartedActivity() != null);
		assertEquals(ErrorActivity.class.getName(), nextStarted(gone).getComponent().getClassName());
	}

	@Test
	public void videoRowOpensTheYouTubeAddresses() {
		MainActivity activity = launch().get();
		Map<String, String> videos = new HashMap<String, String>();
		videos.put("పాటల వీడియో", "http://www.youtube.com/watch?v=vidOne12345");
		videos.put("Interview video", "http://www.youtube.com/watch?v=vidTwo67890");
		// Two video cells are expected, each opening its watch address.
		assertEquals(videos, tapCells(VideosActivity.class, tapRow(activity, "వీడియో"), 2));
	}
}
