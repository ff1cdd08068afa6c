/*
 * Callback receiving new and previous x and y scroll offsets.
 */
package com.syvovio.news.interfaces;

public interface ScrollViewMovable {

	void onScrollChanged(int x, int y, int oldX, int oldY);
}
