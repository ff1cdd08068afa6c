/*
 * Reports a link request to a LinkHandler. On success it hands back the email and extra parameters
 * it was built with, not anything taken from the reply.
 */
package com.obvezo.pushnotifications;

import java.util.Map;

import org.json.JSONObject;

class LinkCallback extends ApiCallback<PushNotifications.LinkHandler> {
    final String email;
    final Map<String, String> extraParams;

    LinkCallback(PushNotifications.ApiClient api, PushNotifications.LinkHandler handler, String email, Map<String, String> extraParams) {
        super(handler);
        this.email = email;
        this.extraParams = extraParams;
    }

    @Override
    void succeeded(JSONObject json) {
        handler.onLinked(email, extraParams);
    }

    @Override
    void failed(String errorMessage) {
        handler.onLinkFailed(errorMessage);
    }
}
