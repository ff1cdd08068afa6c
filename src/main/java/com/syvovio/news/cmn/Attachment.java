package com.syvovio.news.cmn;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An attachment of a post with the sizes of its image, read from its "images".
 */
public class Attachment implements Serializable {

	private ArrayList<AttachmentType> mTypes = new ArrayList<AttachmentType>();

	public Attachment(JSONObject json) {
		JSONObject images = json.optJSONObject("images");
		if (images != null) {
			for (Iterator<String> keys = images.keys(); keys.hasNext();) {
				JSONObject image = images.optJSONObject(keys.next());
				if (image != null) {
					mTypes.add(new AttachmentType(image.optString("url"), image.optInt("width")));
				}
			}
		}
	}

	/**
	 * The narrowest size at least width wide, else the widest; null when there is no size.
	 */
	public AttachmentType giveMeBestAttachmentForWidth(int width) {
		AttachmentType narrowest = null;
		AttachmentType widest = null;
		for (AttachmentType type : mTypes) {
			if (type.getWidth() >= width && (narrowest == null || type.getWidth() < narrowest.getWidth())) {
				narrowest = type;
			}
			if (widest == null || type.getWidth() > widest.getWidth()) {
				widest = type;
			}
		}
		return narrowest != null ? narrowest : widest;
	}
}
