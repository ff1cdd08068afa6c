/*
 * Reports an unregistration request: a success reply with an empty or JSON body calls
 * onUnregistered, and every failure, including 304, calls onUnregisterFailed with its message.
 */
package com.obvezo.pushnotifications;

import org.json.JSONObject;

class UnregisterApiCallback extends ApiCallback<PushNotifications.UnregisterHandler> {
    UnregisterApiCallback(PushNotifications.ApiClient api, PushNotifications.UnregisterHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) {
        handler.onUnregistered();
    }

    @Override
    void failed(String errorMessage) {
        handler.onUnregisterFailed(errorMessage);
    }
}
