/*
 * Delivers a post list to a PostsLoadHandler as Posts read from the "posts" array. A 304 calls
 * onUnchanged; errors, and replies with missing fields, call onLoadFailed.
 */
package com.obvezo.pushnotifications;

import com.obvezo.pushnotifications.objects.Posts;

import org.json.JSONException;
import org.json.JSONObject;

class PostsCallback extends ApiCallback<PushNotifications.PostsLoadHandler> {
    PostsCallback(PushNotifications.ApiClient api, PushNotifications.PostsLoadHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) throws JSONException {
        handler.onLoaded(new Posts(json));
    }

    @Override
    void failed(String errorMessage) {
        handler.onLoadFailed(errorMessage);
    }

    @Override
    void unchanged() {
        handler.onUnchanged();
    }
}
