/*
 * Reports a category update: a success reply whose body is empty or valid JSON calls onUpdated and
 * its content is ignored; anything else, 304 included, calls onUpdateFailed.
 */
package com.obvezo.pushnotifications;

import org.json.JSONObject;

class CategoryUpdateCallback extends ApiCallback<PushNotifications.CategoryUpdateHandler> {
    CategoryUpdateCallback(PushNotifications.ApiClient api, PushNotifications.CategoryUpdateHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) {
        handler.onUpdated();
    }

    @Override
    void failed(String errorMessage) {
        handler.onUpdateFailed(errorMessage);
    }
}
