/*
 * Routes a click on a share menu item to the Shareable method that matches that item's tag,
 * passing along the post index fixed at construction.
 */
package com.syvovio.news.listener;

import android.view.View;

import com.syvovio.news.MainActivity;
import com.syvovio.news.interfaces.Shareable;

public class ManageSharingListener implements View.OnClickListener {

	private Shareable mDelegate;
	private View mContextShareMenuItem;
	private int mPostIndex;

	public ManageSharingListener(Shareable delegate, View contextShareMenuItem, int postIndex) {
		mDelegate = delegate;
		mContextShareMenuItem = contextShareMenuItem;
		mPostIndex = postIndex;
	}

	@Override
	public void onClick(View v) {
		// The tag is read from the stored menu item, not from v, so it must be non-null; a tag
		// that matches none of the four constants does nothing.
		if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_MAIL)) {
			mDelegate.shareViaMail(mPostIndex);
		} else if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_FACE)) {
			mDelegate.shareViaFacebook(mPostIndex);
		} else if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_TWITTER)) {
			mDelegate.shareViaTwitter(mPostIndex);
		} else if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_WHATSAPP)) {
			mDelegate.shareViaWhatsApp(mPostIndex);
		}
	}

}
