/*
 * Fetches one page of WordPress posts, either for a category or for all recent posts, and hands
 * them to MainActivity. onPreExecute shows loading views for a first page and formats the request
 * URL into a field. doInBackground then requests that URL off the UI thread and turns the JSON
 * "posts" array into Post objects. onPostExecute passes the list to the activity, or opens the
 * error screen on failure.
 */
package com.syvovio.news.wordpress;

import android.os.AsyncTask;
import android.util.Log;

import com.syvovio.news.MainActivity;
import com.syvovio.news.cmn.Category;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.offline.ManagerOffline;
import com.syvovio.news.settings.AppConstants;
import com.syvovio.news.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRecentPostsByCategory extends AsyncTask<Void, Void, ArrayList<Post>> {

	private static final String TAG = FetchRecentPostsByCategory.class.getSimpleName();

	/**
	 * Template filled by onPreExecute with the server URL, category id, page size and page. The
	 * field is then overwritten with the finished URL, so it holds the request address in both the
	 * category and the recent case.
	 */
	private String WORDPRESS_FETCH_POSTS_BY_CAT_URL = "%s" + "?json=get_category_posts&category_id=%s&count=%s&page=%s";
	private String WORDPRESS_FETCH_RECENT_POSTS_URL = "%s" + "?json=get_recent_posts&count=%s&page=%s";
	private MainActivity mResponseActivity;
	private Category mCategory;
	private int mPage;

	public FetchRecentPostsByCategory(MainActivity responseActivity, Category category, int page) {
		this.mResponseActivity = responseActivity;
		this.mCategory = category;
		this.mPage = page;
	}

	@Override
	protected ArrayList<Post> doInBackground(Void... params) {
		ArrayList<Post> recentPosts = null;

		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Relies on onPreExecute having already replaced the template with a full URL;
			// AsyncTask runs onPreExecute first, on the UI thread.
			HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_POSTS_BY_CAT_URL));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				String responseString = out.toString();
				JSONObject json = JsonUtil.parseJson(responseString);

				JSONArray items = json.getJSONArray("posts");
				// The list is created before the loop, so if a Post fails to parse, the task
				// returns the posts built before it rather than null.
				recentPosts = new ArrayList<Post>();
				for (int i = 0; i < items.length(); i++) {
					Post post = new Post(items.getJSONObject(i));
					recentPosts.add(post);
				}
			} else {
				// Closes the unread body, then throws so that the catch below logs it and the
				// result stays null; for example, a 404 reply ends on the error screen.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (IOException e) {
			Log.i(TAG, "Throw IOException while parsing Post objects ");
		} catch (JSONException e) {
			Log.i(TAG, "Throw JSONException while parsing Post objects ");
		} catch (ParseException e) {
			Log.i(TAG, "Throw ParseException while parsing Post objects ");
		} catch (Exception e) {
			Log.i(TAG, "Throw Exception while parsing Post objects ");
		} finally {
			// Closes the client's connections once the request is done.
			httpclient.getConnectionManager().shutdown();
		}

		return recentPosts;
	}

	@Override
	protected void onPostExecute(ArrayList<Post> result) {
		super.onPostExecute(result);

		Log.e("RESPONSE", String.valueOf(result));
		// A failed fetch opens the error screen, as a missing network does. Later pages are appended
		// to the existing list; page 1 or less rebuilds the screen.
		if (result == null) {
			ManagerOffline.loadErrorActivity(mResponseActivity);
		} else if (mPage > 1) {
			mResponseActivity.setAllPostsForCategory(result, true);
			mResponseActivity.fillListPosts(result, true);
		} else {
			mResponseActivity.defineAndFillData(result, false);			
		}	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Pages 2 and up are fetched without showing any loading view.
		if (mPage <= 1) {
			if (AppConstants.WORDPRESS_SLIDER_MAX_POSTS == AppConstants.HOME) {
				mResponseActivity.showSlidingLoadingView();
			}
			mResponseActivity.showNewsListLoading();
		}


		// With a category, for example id 5 on page 2, the URL ends
		// ?json=get_category_posts&category_id=5&count=8&page=2. With no category,
		// get_recent_posts is used and no category id is sent.
		if (mCategory != null) {
			WORDPRESS_FETCH_POSTS_BY_CAT_URL = String.format(WORDPRESS_FETCH_POSTS_BY_CAT_URL, AppConstants.WORDPRESS_SERVER_URL, 
					mCategory.getId(), AppConstants.WORDPRESS_REQUEST_POSTS_COUNT, mPage);
		} else {
			WORDPRESS_FETCH_POSTS_BY_CAT_URL = String.format(WORDPRESS_FETCH_RECENT_POSTS_URL, AppConstants.WORDPRESS_SERVER_URL, 
					AppConstants.WORDPRESS_REQUEST_POSTS_COUNT, mPage);
		}
	}
}
