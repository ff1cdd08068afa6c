/*
 * Reports a user category choice: a success reply with an empty or JSON body calls onUpdated and
 * its content is ignored; any failure, including 304, calls onUpdateFailed.
 */
package com.obvezo.pushnotifications;

import org.json.JSONObject;

class UserCategoryUpdateCallback extends ApiCallback<PushNotifications.UserCategoryUpdateHandler> {
    UserCategoryUpdateCallback(PushNotifications.ApiClient api, PushNotifications.UserCategoryUpdateHandler handler) {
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
