package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvovio.news.cmn.Category;
import com.syvovio.news.settings.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveTvVideosTest {

	/** Taps the drawer row with this title and returns the intent it started. */
	private static Intent tapRow(MainActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.sliding_menu_categories_lv);
		list.getAdapter().getView(categories(activity).indexOf(title), null, list).performClick();
		return nextStarted(activity);
	}

	/** Builds the grid screen from the started intent, waits for its cells and taps each; returns the addresses opened. */
	private static Set<String> tapCells(Class<? extends LiveTVActivity> screen, Intent started, int cells) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, started).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		waitFor("the grid", () -> grid.getAdapter() != null);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(cells, adapter.getCount());
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < cells; i++) {
			adapter.getView(i, null, grid).performClick();
			Intent view = nextStarted(activity);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			opened.add(view.getDataString());
		}
		return opened;
	}

	@Test
	public void liveTvRowAndTvButtonOpenTheStreams() {
		AppConstants.category = new Category();
		MainActivity activity = launch().get();
		Intent row = tapRow(activity, "లైవ్ tv");
		assertEquals(new HashSet<String>(Arrays.asList("http://news.example/live/one.m3u8", "http://news.example/live/two.m3u8",
				"http://news.example/live/three.m3u8")), tapCells(LiveTVActivity.class, row, 3));

		activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_livetv).performClick();
		Intent button = nextStarted(activity);
		assertEquals(LiveTVActivity.class.getName(), button.getComponent().getClassName());
		assertEquals(5, ((Category) button.getSerializableExtra("CATEGORY")).getId());
	}

	@Test
	public void videoRowOpensTheYouTubeAddresses() {
		MainActivity activity = launch().get();
		assertEquals(new HashSet<String>(Arrays.asList("http://www.youtube.com/watch?v=vidOne12345", "http://www.youtube.com/watch?v=vidTwo67890")),
				tapCells(VideosActivity.class, tapRow(activity, "వీడియో"), 2));
	}
}
