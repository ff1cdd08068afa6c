/*
 * Drives PushNotifications end to end over HTTP against StubServer. Each request's outcome reaches
 * a recording handler built by h(), and reply() pumps the Robolectric main looper until one call
 * is recorded, so each request is followed by one reply() in order. Every test starts from the
 * registration made in registerDevice; the category tests rely on the server state the assertions
 * show, where Sports is category 3.
 */
package com.obvezo.pushnotifications;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.os.Looper;

import com.obvezo.pushnotifications.PushNotifications.*;
import com.obvezo.pushnotifications.objects.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

import stubserver.StubServer;

/** The library's public calls as a caller makes them, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
	/**
	 * URL serves the ordinary calls. SIGNED uses port 8081, where oauthSignedRequests starts a
	 * server that checks signatures made with key and secret.
	 */
	static final String URL = "http://news.example/pnfw/", SIGNED = "http://news.example:8081/pnfw/";
	final Context app = RuntimeEnvironment.getApplication();
	final PushNotifications push = new PushNotifications(app);
	/**
	 * Each entry is one handler call: the method name followed by its arguments.
	 */
	final List<List<Object>> replies = new ArrayList<>();

	/** A handler that records each call as [method, arguments...]. */
	<H> H h(Class<H> type) {
		// Every interface method is recorded and returns null. A call with no arguments has args
		// == null, so onRegistered records just ["onRegistered"].
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			List<Object> reply = new ArrayList<>(asList(method.getName()));
			reply.addAll(asList(args == null ? new Object[0] : args));
			replies.add(reply);
			return null;
		}));
	}

	List<Object> reply() {
		// Waits at most 30 seconds of wall time; the assertion fails the test when no call arrives
		// by then.
		long end = System.currentTimeMillis() + 30000;
		while (replies.isEmpty()) {
			assertTrue("no reply", System.currentTimeMillis() < end);
			// Idling runs the callbacks queued on the main looper; the 10 ms park gives the
			// network threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10_000_000);
		}
		return replies.remove(0);
	}

	@Before
	public void registerDevice() {
		StubServer.ensureStarted();
		push.refreshToken(URL + "register/", "sender", h(RegisterHandler.class));
		assertEquals(asList("onRegistered"), reply());
	}

	@Test
	public void refreshAndUnregister() {
		// Each refresh yields a new token, and the old one becomes unknown to the server.
		// unregisterToken clears the stored token, after which the second token is unknown too. An
		// empty sender fails with INVALID_SENDER.
		String first = push.getToken();
		push.refreshToken(URL + "register/", "sender", h(RegisterHandler.class));
		assertEquals(asList("onRegistered"), reply());
		String second = push.getToken();
		assertNotEquals(first, second);
		push.unregister(URL + "unregister/", first, h(UnregisterHandler.class));
		assertEquals(asList("onUnregisterFailed", "Unknown token"), reply());
		push.unregisterToken(URL + "unregister/", h(UnregisterHandler.class));
		assertEquals(asList("onUnregistered"), reply());
		assertNull(push.getToken());
		push.unregister(URL + "unregister/", second, h(UnregisterHandler.class));
		assertEquals(asList("onUnregisterFailed", "Unknown token"), reply());
		push.refreshToken(URL + "register/", "", h(RegisterHandler.class));
		assertEquals(asList("onRegisterFailed", "INVALID_SENDER"), reply());
	}

	private List<Integer> excludedCategories(Date since) {
		push.loadCategories(URL + "categories/", since, h(CategoriesLoadHandler.class));
		// Index 1 is the handler's first argument, the Categories object that follows "onLoaded".
		return ((Categories) reply().get(1)).getCategories().stream().filter(c -> c.isExcluded()).map(c -> c.getId()).collect(toList());
	}

	private void excludeSports() {
		push.updateCategory(URL + "categories/", 3, true, h(CategoryUpdateHandler.class));
		assertEquals(asList("onUpdated"), reply());
	}

	@Test
	public void excludeCategoryThenUnchanged() {
		assertEquals(asList(), excludedCategories(null));
		excludeSports();
		// Since an hour ago (3600000 ms) predates the update, so the full list returns. Since now,
		// the next call gets 304 and so onUnchanged.
		assertEquals(asList(3), excludedCategories(new Date(System.currentTimeMillis() - 3600000)));
		push.loadCategories(URL + "categories/", new Date(), h(CategoriesLoadHandler.class));
		assertEquals(asList("onUnchanged"), reply());
	}

	private Map<Integer, List<String>> posts() {
		push.loadPosts(URL + "posts/", null, h(PostsLoadHandler.class));
		// Maps post id to category names; toMap throws if two posts share an id.
		return ((Posts) reply().get(1)).getPosts().stream().collect(toMap(p -> p.getId(), p -> p.getCategories()));
	}

	@Test
	public void postsLeaveOutExcludedCategoryAndLoadOne() {
		assertEquals(asList("Sports"), posts().get(120));
		excludeSports();
		// After Sports is excluded, no post listed only under Sports remains.
		assertFalse(posts().containsValue(asList("Sports")));
		push.loadPost(URL + "posts/", 118, h(PostLoadHandler.class));
		Post post = (Post) reply().get(1);
		assertEquals("Trailer of the week", post.getTitle());
		assertTrue(post.getContent().contains("youtube.com/watch"));
		// The server's "error" text reaches onLoadFailed through ApiCallback.onFailure.
		push.loadPost(URL + "posts/", 999, h(PostLoadHandler.class));
		assertEquals(asList("onLoadFailed", "Post not found"), reply());
	}

	@Test
	public void userCategoryChoice() {
		push.updateUserCategory(URL + "user_categories/", 2, h(UserCategoryUpdateHandler.class));
		assertEquals(asList("onUpdated"), reply());
		push.loadUserCategories(URL + "user_categories/", null, h(UserCategoriesLoadHandler.class));
		assertEquals(asList("Students=false", "Teachers=true", "Parents=false"), ((UserCategories) reply().get(1)).getUserCategories()
				.stream().map(c -> c.getName() + "=" + c.isSelected()).collect(toList()));
		push.loadUserCategories(URL + "user_categories/", new Date(), h(UserCategoriesLoadHandler.class));
		assertEquals(asList("onUnchanged"), reply());
	}

	@Test
	public void linkHandsBackEmailAndExtras() {
		Map<String, String> extras = Collections.singletonMap("device", "tablet");
		push.link(URL + "link/", "reader@mail.example", extras, h(LinkHandler.class));
		assertEquals(asList("onLinked", "reader@mail.example", extras), reply());
		// The int form arrives as an "updateIfEarlier" extra holding the number as a string.
		push.link(URL + "link/", "reader@mail.example", 1, h(LinkHandler.class));
		assertEquals(asList("onLinked", "reader@mail.example", Collections.singletonMap("updateIfEarlier", "1")), reply());
	}

	@Test
	public void oauthSignedRequests() {
		// A second server checks the signatures and is stopped in finally, so port 8081 is freed
		// even when an assertion fails.
		StubServer server = StubServer.start(8081, "key", "secret");
		try {
			PushNotifications signed = new PushNotifications(app, "key", "secret");
			signed.register(SIGNED + "register/", push.getToken(), null, h(RegisterHandler.class));
			assertEquals(asList("onRegistered"), reply());
			signed.loadCategories(SIGNED + "categories/", null, h(CategoriesLoadHandler.class));
			assertEquals("onLoaded", reply().get(0));
			// The same key with a different secret must fail the signature check.
			new PushNotifications(app, "key", "other").register(SIGNED + "register/", "t", null, h(RegisterHandler.class));
			assertEquals(asList("onRegisterFailed", "Invalid signature"), reply());
		} finally {
			server.stop();
		}
	}

	@Test
	public void requestsCarryOperatingSystemAndUserAgent() throws Exception {
		// A one-element array lets the lambda, running on the server's thread, pass out what it
		// saw.
		String[] seen = {null};
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", x -> {
			seen[0] = x.getRequestHeaders().getFirst("User-Agent") + " " + new String(x.getRequestBody().readAllBytes());
			// -1 sends no body, which onSuccess reads as an empty JSON object, so onRegistered
			// follows.
			x.sendResponseHeaders(200, -1);
		});
		capture.start();
		try {
			push.setOperatingSystem("Tizen");
			push.setUserAgent("Reader/2.0");
			push.register("http://127.0.0.1:" + capture.getAddress().getPort() + "/", "t", null, h(RegisterHandler.class));
			assertEquals(asList("onRegistered"), reply());
		} finally {
			capture.stop(0);
		}
		// seen[0] is the User-Agent, a space and then the body, so the agent leads and the form
		// fields include os=Tizen.
		assertTrue(seen[0], seen[0].startsWith("Reader/2.0 ") && seen[0].contains("os=Tizen"));
	}

	@Test
	public void intentFilterForReceiverRegisteredInCode() {
		int[] received = {0};
		IntentFilter filter = PushNotifications.getIntentFilter(app);
		app.registerReceiver(new MessageReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
				super.onReceive(context, intent);
			}
		}, filter);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", "5").putExtra("title", "Hi");
		// Robolectric delivers by action alone, so the category rule is checked on the filter itself.
		assertTrue(filter.match(app.getContentResolver(), new Intent(message).addCategory("org.other"), false, "t") < 0);
		// Only the copy carrying the package name as its category is broadcast, matching the
		// filter.
		app.sendBroadcast(message.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received[0]);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The "id" extra 5 becomes notification id 5, and the "title" extra appears as its content
		// text.
		assertEquals("Hi", shadowOf(shadowOf(nm).getNotification(5)).getContentText());
	}
}
