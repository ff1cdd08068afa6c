package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsCategoriesSliderAndCards() {
		MainActivity activity = launch().get();
		System.out.println(categories(activity));
		System.out.println(cardTitles(activity));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
		System.out.println(pager.getAdapter().getCount());
	}
}
