/*
 * Sharing actions, each taking the index of the post to share.
 */
package com.syvovio.news.interfaces;

public interface Shareable {

	void shareViaMail(int postIndex);
	void shareViaFacebook(int postIndex);
	void shareViaTwitter(int postIndex);
	void shareViaWhatsApp(int postIndex);
}
