/*
 * On click, asks MainActivity to hide its opened share dialog, record the layout given at
 * construction as the opened one, and show the share dialog, in that order.
 */
package com.syvovio.news.listener;

import android.view.View;
import android.widget.LinearLayout;

import com.syvovio.news.MainActivity;

public class ShareDialogListener implements View.OnClickListener {

	MainActivity mDelegate;
	LinearLayout mShareDialogToOpen;

	public ShareDialogListener(MainActivity delegate, LinearLayout shareDialogToOpen) {
		mDelegate = delegate;
		mShareDialogToOpen = shareDialogToOpen;
	}

	@Override
	public void onClick(View v) {
		mDelegate.hideOpenedContextShareDialog();
		mDelegate.setOpenedContextShareDialog(mShareDialogToOpen);
		mDelegate.showShareDialog();
	}

}
