/*
 * Builds the post list from the reply's "posts" array, one Post per element, in array order. Any
 * bad element fails the whole list.
 */
package com.obvezo.pushnotifications.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Posts {
    private final List<Post> posts = new ArrayList<>();

    public Posts(JSONObject json) throws JSONException {
        JSONArray items = json.getJSONArray("posts");
        for (int i = 0; i < items.length(); i++) {
            posts.add(new Post(items.getJSONObject(i)));
        }
    }

    public List<Post> getPosts() {
        return posts;
    }
}
