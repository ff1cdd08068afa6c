/*
 * Fetches one page of WordPress posts, from a category or from all recent posts, for
 * LiveTVActivity while a progress dialog is shown. onPreExecute shows the dialog and formats the
 * request URL into a field that doInBackground reads; the response's "posts" array becomes Post
 * objects. onPostExecute closes the dialog in every case, then passes the list to the activity or
 * opens the error screen when nothing came back.
 */
package com.syvovio.news.wordpress;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.syvovio.news.LiveTVActivity;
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

public class FetchRecentPostsLiveTV extends AsyncTask<Void, Void, ArrayList<Post>> {
	private static final String TAG = FetchRecentPostsLiveTV.class.getSimpleName();
	/**
	 * Created in the constructor with the activity as its context, shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	private ProgressDialog mDialog;
	/**
	 * Holds the template until onPreExecute replaces it with the finished URL that doInBackground
	 * requests.
	 */
	private String WORDPRESS_FETCH_POSTS_BY_CAT_URL = "%s" + "?json=get_category_posts&category_id=%s&count=%s&page=%s";
	private String WORDPRESS_FETCH_RECENT_POSTS_URL = "%s" + "?json=get_recent_posts&count=%s&page=%s";
	private LiveTVActivity mResponseActivity;
	private Category mCategory;
	private int mPage;

	public FetchRecentPostsLiveTV(LiveTVActivity responseActivity, Category category, int page) {
		this.mResponseActivity = responseActivity;
		this.mCategory = category;
		this.mPage = page;
		mDialog = new ProgressDialog(mResponseActivity);
	}

	@Override
	protected ArrayList<Post> doInBackground(Void... params) {
		ArrayList<Post> recentPosts = null;

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_POSTS_BY_CAT_URL));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				String responseString = out.toString();
				JSONObject json = JsonUtil.parseJson(responseString);

				JSONArray items = json.getJSONArray("posts");
				// Created before the loop, so if one post fails to parse, the posts already built
				// are returned instead of null.
				recentPosts = new ArrayList<Post>();
				for (int i = 0; i < items.length(); i++) {
					Post post = new Post(items.getJSONObject(i));
					recentPosts.add(post);
				}
			} else {
				// A non-200 status closes the body and becomes an IOException, which the catch
				// below handles, so the method returns null.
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
		// Dismissed before the branch so that the dialog closes on success and on failure alike.
		mDialog.dismiss();
		Log.e("LIVE TV RESPONSE", String.valueOf(result));

		// A failed fetch opens the error screen, as a missing network does.
		if (result == null) {
			ManagerOffline.loadErrorActivity(mResponseActivity);
		} else {
			mResponseActivity.onResponseReceived(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.setMessage("Please wait..");
		mDialog.show();
		// Here mPage only feeds the page parameter; unlike the category task, no loading view
		// depends on it. With no category, the recent-posts URL is built, ending for example in
		// count=8&page=1.
		if (mCategory != null) {
			WORDPRESS_FETCH_POSTS_BY_CAT_URL = String.format(WORDPRESS_FETCH_POSTS_BY_CAT_URL, AppConstants.WORDPRESS_SERVER_URL, mCategory.getId(),
					AppConstants.WORDPRESS_REQUEST_POSTS_COUNT, mPage);
		} else {
			WORDPRESS_FETCH_POSTS_BY_CAT_URL = String.format(WORDPRESS_FETCH_RECENT_POSTS_URL, AppConstants.WORDPRESS_SERVER_URL,
					AppConstants.WORDPRESS_REQUEST_POSTS_COUNT, mPage);
		}
	}
}
