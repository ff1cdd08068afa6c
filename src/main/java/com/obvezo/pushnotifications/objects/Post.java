/*
 * Reads one post from a JSON object. id, title, date and the categories array are required, and a
 * missing one throws JSONException; content and thumbnail may be absent.
 */
package com.obvezo.pushnotifications.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    private final int id;
    private final String title;
    private final String content;
    private final long date;
    private final List<String> categories = new ArrayList<>();
    private final String thumbnail;

    public Post(JSONObject json) throws JSONException {
        id = json.getInt("id");
        title = json.getString("title");
        // isNull is true for an absent key as well as for JSON null, so either case gives a Java
        // null.
        content = json.isNull("content") ? null : json.getString("content");
        // The reply gives seconds; times 1000 gives the milliseconds Date expects, e.g. 1500000000
        // becomes 1500000000000.
        date = json.getLong("date") * 1000L;
        JSONArray items = json.getJSONArray("categories");
        for (int i = 0; i < items.length(); i++) {
            categories.add(items.getString(i));
        }
        thumbnail = json.isNull("thumbnail") ? null : json.getString("thumbnail");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * A new Date on each call, so callers cannot change the stored time.
     */
    public Date getDate() {
        return new Date(date);
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
