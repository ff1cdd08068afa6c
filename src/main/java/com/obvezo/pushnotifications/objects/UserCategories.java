/*
 * Builds the user category list from the "user_categories" array, one entry per element, in array
 * order. id, name and "selected" are required, and a missing one throws JSONException, so a single
 * bad entry fails the whole list.
 */
package com.obvezo.pushnotifications.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCategories {
    private final List<UserCategory> userCategories = new ArrayList<>();

    public UserCategories(JSONObject json) throws JSONException {
        JSONArray items = json.getJSONArray("user_categories");
        for (int i = 0; i < items.length(); i++) {
            userCategories.add(new UserCategory(items.getJSONObject(i)));
        }
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it show in this object.
     */
    public List<UserCategory> getUserCategories() {
        return userCategories;
    }

    public static class UserCategory {
        private final int id;
        private final String name;
        private final boolean selected;

        UserCategory(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            selected = json.getBoolean("selected");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
