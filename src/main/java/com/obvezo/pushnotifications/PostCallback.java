/*
 * Delivers one post to a PostLoadHandler as a Post built from the whole JSON object. A 304 calls
 * onUnchanged; other failures, including a reply missing required post fields, call onLoadFailed.
 */
package com.obvezo.pushnotifications;

import com.obvezo.pushnotifications.objects.Post;

import org.json.JSONException;
import org.json.JSONObject;

class PostCallback extends ApiCallback<PushNotifications.PostLoadHandler> {
    PostCallback(PushNotifications.ApiClient api, PushNotifications.PostLoadHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) throws JSONException {
        handler.onLoaded(new Post(json));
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
