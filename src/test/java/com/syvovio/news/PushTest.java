package com.syvovio.news;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static com.syvovio.news.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obvezo.pushnotifications.PushNotifications;
import com.obvezo.pushnotifications.objects.Categories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final Application app = RuntimeEnvironment.getApplication();
	final PushNotifications push = new PushNotifications(app);
	final ComponentName receiver = new ComponentName(app, PushNotifications.MessageReceiver.class);

	@Test
	public void launchRegistersTokenOnce() {
		ActivityController<MainActivity> first = launch();
		waitFor("a stored token", () -> push.getToken() != null);
		String token = push.getToken();
		assertFalse(push.isExpired());
		assertEquals("known", askServer());
		first.pause().stop().destroy();
		launch();
		assertEquals("known", askServer());
		assertEquals(token, push.getToken());
	}

	/** "known" when the push server accepts the stored token, else its error. */
	private String askServer() {
		String[] reply = {null};
		push.loadCategories("http://news.example/pnfw/categories/", null, new PushNotifications.CategoriesLoadHandler() {
			public void onLoaded(Categories c) { reply[0] = "known"; }
			public void onUnchanged() { reply[0] = "unchanged"; }
			public void onLoadFailed(String message) { reply[0] = message; }
		});
		waitFor("the server's reply", () -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void messageBecomesNotificationOpeningTheApp() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(message("42", "Budget passed", null));
		deliver(message(null, "no id", null));
		deliver(message("x1", "bad id", null));
		deliver(message("7", "error", "send_error"));
		deliver(message("8", "deleted", "deleted_messages"));
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Budget passed", shadowOf(shown.get(0)).getContentText());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(42, open.getIntExtra("id", 0));
		assertEquals("Budget passed", open.getStringExtra("title"));

		deliver(message("314", "Storm warning tonight", null));
		deliver(message("314", "Storm warning lifted", null));
		Notification storm = shadowOf(nm).getNotification(314);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		assertEquals("Storm warning lifted", shadowOf(storm).getContentText());
		assertEquals("Storm warning lifted", shadowOf(storm.contentIntent).getSavedIntent().getStringExtra("title"));
	}

	private Intent message(String id, String title, String type) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		return i.putExtra("id", id).putExtra("title", title).putExtra("message_type", type);
	}

	private void deliver(Intent message) {
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsSwitchTurnsReceiverOffAndOn() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("notifications", false).commit();
		MainActivity main = launch().get();
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertFalse(prefs.getBoolean("notifications", true));

		main.getWindow().getDecorView().findViewById(R.id.actionbar_push).performClick();
		Intent started = nextStarted(main);
		assertEquals(AppPreferencesActivity.class.getName(), started.getComponent().getClassName());
		AppPreferencesActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tapFirstPreference(settings);
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		tapFirstPreference(settings);
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	private void tapFirstPreference(AppPreferencesActivity settings) {
		ListView list = settings.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
