package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.view.ViewPager;
import android.text.*;
import android.text.style.URLSpan;
import android.view.View;

import com.syvovio.news.cmn.*;
import com.syvovio.news.settings.AppConstants;
import com.syvovio.news.share.MailManager;
import com.syvovio.news.util.*;
import com.syvovio.news.wordpress.FetchImageByUrl;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.ParseException;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void sliderTakesFlaggedPostsUpToTheLimit() throws Exception {
		MainActivity activity = launch().get();
		ArrayList<Post> posts = new ArrayList<Post>();
		String[] tags = {"slider", "cricket", "slider", "slider", "slider", "none"};
		for (int i = 1; i <= tags.length; i++) {
			posts.add(new Post(new JSONObject("{id:" + i + ",title:P" + i + ",date:'2024-06-20 10:00:00',tags:[{slug:" + tags[i - 1] + ",title:Slider}]}")));
		}
		AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.HOME;
		activity.defineAndFillData(posts, false);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
		List<String> slider = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			slider.add(text((View) pager.getAdapter().instantiateItem(pager, i), R.id.cell_slider_item_tv));
		}
		assertEquals(asList("P1", "P3", "P4"), slider);
		assertEquals(asList("P2", "P5", "P6"), cardTitles(activity));
		AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.NON_HOME;
		activity.defineAndFillData(new ArrayList<Post>(posts), false);
		assertEquals(asList("P1", "P2", "P3", "P4", "P5", "P6"), cardTitles(activity));
		AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.HOME;
	}

	@Test
	public void bestAttachmentForWidthAndMalformedDate() throws Exception {
		Attachment a = new Attachment(new JSONObject("{images:{thumb:{url:t,width:150},large:{url:l,width:1024},medium:{url:m,width:300}}}"));
		assertEquals("t", a.giveMeBestAttachmentForWidth(100).getUrl());
		assertEquals("m", a.giveMeBestAttachmentForWidth(200).getUrl());
		assertEquals("m", a.giveMeBestAttachmentForWidth(300).getUrl());
		assertEquals("l", a.giveMeBestAttachmentForWidth(2000).getUrl());
		assertNull(new Attachment(new JSONObject("{url:x}")).giveMeBestAttachmentForWidth(100));
		try {
			new Post(new JSONObject("{id:1,date:'June 20, 2024'}"));
			fail("a malformed date was accepted");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void htmlWithLinksAndMailChooser() {
		Spanned text = HTMLUtil.parseHTMLTextWithLinks("\u00A0 Read <b>the</b> <a href=\"http://news-portal.example/?p=120\">story</a> \uFFFC");
		assertEquals("Read the story", text.toString());
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://news-portal.example/?p=120", links[0].getURL());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MailManager.openMailIntent(activity, "Budget", "http://news-portal.example/?p=1");
		assertChooserSends(activity, "Budget", "http://news-portal.example/?p=1");
	}

	@Test
	public void fetchImageAsThumbnailOrFittedToWidth() throws Exception {
		stubserver.StubServer.ensureStarted();
		String red = "http://news-portal.example/images/red.png";
		ImageUtil.widthForThumbs = 90;
		Bitmap thumb = new FetchImageByUrl(new LevelListDrawable(), 600, true).execute(red).get();
		assertNotNull("the image was not fetched", thumb);
		assertEquals(asList(90, 60), asList(thumb.getWidth(), thumb.getHeight()));
		Bitmap fitted = new FetchImageByUrl(new LevelListDrawable(), 600, false).execute(red).get();
		assertEquals(asList(600, 400), asList(fitted.getWidth(), fitted.getHeight()));
		assertNull(new FetchImageByUrl(new LevelListDrawable(), 600, false).execute("http://news-portal.example/images/missing.png").get());
	}
}
