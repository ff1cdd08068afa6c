package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import stubserver.StubServer;

/**
 * The README's start command, not a test: the host's part of a phone. It starts the stand-in
 * server, launches the manifest's launcher activity, prints what the main screen shows and saves
 * a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(80, null, null);
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
			Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			MainActivity activity = (MainActivity) Robolectric.buildActivity(type, main).setup().get();
			waitFor("the categories and the home feed", () -> categories(activity).size() > 0 && cards(activity).size() > 0);

			System.out.println("Categories: " + String.join(", ", categories(activity)));
			ViewPager slider = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
			Set<String> titles = new LinkedHashSet<String>();
			for (int i = 0; i < slider.getAdapter().getCount(); i++) {
				slider.setCurrentItem(i, false);
				ShadowLooper.idleMainLooper();
				for (int c = 0; c < slider.getChildCount(); c++) {
					titles.add(text(slider.getChildAt(c), R.id.cell_slider_item_tv));
				}
			}
			slider.setCurrentItem(0, false);
			System.out.println("Slider: " + String.join(" | ", titles));
			for (View card : cards(activity)) {
				System.out.println("Card: " + text(card, R.id.list_item_main_screen_title) + " (" + text(card, R.id.list_item_main_date) + ")");
			}

			// Gives the image loader time to show the pictures.
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File("target/main-screen.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + file);
		} finally {
			server.stop();
		}
	}
}
