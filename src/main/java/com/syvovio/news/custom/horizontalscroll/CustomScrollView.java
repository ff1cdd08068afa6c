/*
 * Forwards every scroll change, with its new and old offsets, to a ScrollViewMovable after the
 * normal ScrollView handling.
 */
package com.syvovio.news.custom.horizontalscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.syvovio.news.interfaces.ScrollViewMovable;

/**
 * A ScrollView that reports its scroll changes to a ScrollViewMovable.
 */
public class CustomScrollView extends ScrollView {

	private ScrollViewMovable mMovable;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovable(ScrollViewMovable movable) {
		mMovable = movable;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Nothing is forwarded until setMovable is given a listener; passing null detaches it.
		if (mMovable != null) {
			mMovable.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
