/*
 * Builds the category list from a reply's "categories" array, one Category per element, in array
 * order. Every field is required: a missing array, id, name, description or "exclude" flag throws
 * JSONException, and no object is produced.
 */
package com.obvezo.pushnotifications.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories {
    private final List<Category> categories = new ArrayList<>();

    public Categories(JSONObject json) throws JSONException {
        JSONArray items = json.getJSONArray("categories");
        for (int i = 0; i < items.length(); i++) {
            categories.add(new Category(items.getJSONObject(i)));
        }
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it show in this object.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public static class Category {
        private final int id;
        private final String name;
        private final String description;
        private final boolean excluded;

        Category(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            description = json.getString("description");
            // The JSON key is "exclude", while the getter is isExcluded.
            excluded = json.getBoolean("exclude");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public boolean isExcluded() {
            return excluded;
        }
    }
}
