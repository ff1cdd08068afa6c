/*
 * Reports a registration request: a success reply with an empty or JSON body calls onRegistered,
 * and every failure, including 304, calls onRegisterFailed with its message.
 */
package com.obvezo.pushnotifications;

import org.json.JSONObject;

class RegisterApiCallback extends ApiCallback<PushNotifications.RegisterHandler> {
    RegisterApiCallback(PushNotifications.ApiClient api, PushNotifications.RegisterHandler handler) {
        super(handler);
    }

    @Override
    void succeeded(JSONObject json) {
        handler.onRegistered();
    }

    @Override
    void failed(String errorMessage) {
        handler.onRegisterFailed(errorMessage);
    }
}
