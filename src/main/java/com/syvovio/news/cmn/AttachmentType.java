/*
 * One rendition of an attachment image: its address and the width that
 * Attachment.giveMeBestAttachmentForWidth compares against the wanted width.
 */
package com.syvovio.news.cmn;

import java.io.Serializable;

/**
 * One size of an attachment's image.
 */
public class AttachmentType implements Serializable {

	private String url;
	private int width;

	public AttachmentType(String url, int width) {
		this.url = url;
		this.width = width;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}
}
