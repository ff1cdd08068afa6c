/*
 * Delivers a categories reply to a CategoriesLoadHandler: a Categories built from the whole JSON
 * object on success, onUnchanged on HTTP 304, and the error text otherwise.
 */
package com.obvezo.pushnotifications;

import com.obvezo.pushnotifications.objects.Categories;

import org.json.JSONException;
import org.json.JSONObject;

class CategoriesCallback extends ApiCallback<PushNotifications.CategoriesLoadHandler> {
    CategoriesCallback(PushNotifications.ApiClient api, PushNotifications.CategoriesLoadHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) throws JSONException {
        // A missing "categories" array or entry field throws JSONException, which
        // ApiCallback.onSuccess turns into onLoadFailed.
        handler.onLoaded(new Categories(json));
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
