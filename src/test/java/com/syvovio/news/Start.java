package com.syvovio.news;

import static com.syvovio.news.AppDriver.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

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
			MainActivity activity = openLauncher().get();
			System.out.println("Categories: " + String.join(", ", categories(activity)));
			System.out.println("Slider: " + String.join(" | ", sliderTitles(activity)));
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
