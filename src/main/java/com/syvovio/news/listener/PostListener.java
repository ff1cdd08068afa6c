/*
 * Opens a post on click, passing the post and its list position to MainActivity.openSelectedPost.
 */
package com.syvovio.news.listener;

import android.os.Handler;
import android.view.View;

import com.syvovio.news.MainActivity;
import com.syvovio.news.cmn.Post;

/**
 * Opens a post through MainActivity.openSelectedPost, posted on the given handler.
 */
public class PostListener implements View.OnClickListener {

	private MainActivity mDelegate;
	private Post mPost;
	private int mPosition;
	private Handler mHandler;

	public PostListener(MainActivity delegate, Post post, int position, Handler handler) {
		mDelegate = delegate;
		mPost = post;
		mPosition = position;
		mHandler = handler;
	}

	@Override
	public void onClick(View v) {
		// The click only queues the opening on mHandler, so it runs later on that handler's
		// thread, outside the click dispatch.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDelegate.openSelectedPost(mPost, mPosition);
			}
		});
	}
}
