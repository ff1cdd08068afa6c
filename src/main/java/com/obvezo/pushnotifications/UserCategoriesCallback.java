/*
 * Delivers user categories to a UserCategoriesLoadHandler as UserCategories read from
 * "user_categories". A 304 calls onUnchanged; errors and malformed entries call onLoadFailed.
 */
package com.obvezo.pushnotifications;

import com.obvezo.pushnotifications.objects.UserCategories;

import org.json.JSONException;
import org.json.JSONObject;

class UserCategoriesCallback extends ApiCallback<PushNotifications.UserCategoriesLoadHandler> {
    UserCategoriesCallback(PushNotifications.ApiClient api, PushNotifications.UserCategoriesLoadHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) throws JSONException {
        handler.onLoaded(new UserCategories(json));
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
