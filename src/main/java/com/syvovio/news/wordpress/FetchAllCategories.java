/*
 * Runs off the main thread to GET the category index, turns each element of "categories" into a
 * Category and hands the filtered, sorted list to MainActivity.fillSlidingMenu on the main thread.
 * A non-200 status, an I/O error or malformed JSON is logged and yields an empty list, so the menu
 * is filled either way.
 */
package com.syvovio.news.wordpress;

import android.os.AsyncTask;
import android.util.Log;

import com.syvovio.news.MainActivity;
import com.syvovio.news.cmn.Category;
import com.syvovio.news.settings.AppConstants;
import com.syvovio.news.util.CategoryIndexComparator;
import com.syvovio.news.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the site's categories, leaves out the forbidden titles, orders them and hands them to
 * MainActivity; a failed request hands on an empty list.
 */
public class FetchAllCategories extends AsyncTask<Void, Void, ArrayList<Category>> {

	private static final String TAG = FetchAllCategories.class.getSimpleName();

	private static final String WORDPRESS_FETCH_CATEGORIES_URL = AppConstants.WORDPRESS_SERVER_URL + "?json=get_category_index";
	private MainActivity mResponseActivity;

	public FetchAllCategories(MainActivity responseActivity) {
		this.mResponseActivity = responseActivity;
	}

	@Override
	protected ArrayList<Category> doInBackground(Void... params) {
		ArrayList<Category> categories = new ArrayList<Category>();

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_CATEGORIES_URL));
			StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 counts. Any other status, redirects included, takes the failure
			// path.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole body is buffered, and toString() decodes it with the platform default
				// charset.
				response.getEntity().writeTo(out);
				out.close();
				JSONArray items = JsonUtil.parseJson(out.toString()).getJSONArray("categories");
				for (int i = 0; i < items.length(); i++) {
					Category category = new Category(items.getJSONObject(i));
					// Titles must match the forbidden ones exactly.
					if (!AppConstants.FORBIDDEN_CATEGORY_TITLES.contains(category.getTitle())) {
						categories.add(category);
					}
				}
				Collections.sort(categories, new CategoryIndexComparator());
			} else {
				// Closing the unread body frees the connection; the status is then thrown as an
				// IOException, so this case shares the I/O error path.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (IOException e) {
			Log.i(TAG, "Throw IOException while parsing Category objects ");
			// Clearing drops categories added before an error part-way through the array, so the
			// menu gets all the categories or none.
			categories.clear();
		} catch (JSONException e) {
			Log.i(TAG, "Throw JSONException while parsing Category objects ");
			categories.clear();
		} finally {
			// Closes the client's connections once the request is done.
			httpclient.getConnectionManager().shutdown();
		}

		return categories;
	}

	@Override
	protected void onPostExecute(ArrayList<Category> result) {
		super.onPostExecute(result);
		// Called on the main thread with the result, even when it is empty.
		mResponseActivity.fillSlidingMenu(result);
	}
}
