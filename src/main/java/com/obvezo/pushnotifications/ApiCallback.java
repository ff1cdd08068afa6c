/*
 * Subclasses supply succeeded() and failed() and may override unchanged(), which by default
 * reports a 304 as a failure. None of these is called when the handler is null, so subclasses can
 * call handler methods without checking.
 */
package com.obvezo.pushnotifications;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response and passes it to a non-null handler: HTTP 304 goes to unchanged(), other
 * failures to failed() with the body's "error" field or "HTTP status".
 */
abstract class ApiCallback<H> extends AsyncHttpResponseHandler {
    final H handler;

    ApiCallback(H handler) {
        this.handler = handler;
    }

    abstract void succeeded(JSONObject json) throws JSONException;

    abstract void failed(String errorMessage);

    void unchanged() {
        failed("HTTP 304");
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] body) {
        if (handler == null) {
            return;
        }
        try {
            // An empty or missing body parses as an empty object. A JSONException thrown while a
            // subclass builds its object also ends in failed().
            succeeded(body == null || body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            failed(e.getMessage());
        }
    }

    @Override
    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
        if (handler == null) {
            return;
        }
        if (status == 304) {
            unchanged();
            return;
        }
        if (body != null) {
            try {
                // For status 500 with {"error":"Unknown token"} this reports "Unknown token". A
                // non-JSON body, or an "error" value that is not a string, falls through to the
                // status text.
                Object message = new JSONObject(new String(body, StandardCharsets.UTF_8)).opt("error");
                if (message instanceof String) {
                    failed((String) message);
                    return;
                }
            } catch (JSONException ignored) {
            }
        }
        // Status 0 carries no HTTP status, so the throwable's message is reported, or its
        // toString() when it has no message.
        if (status == 0 && error != null) {
            failed(error.getMessage() != null ? error.getMessage() : error.toString());
        } else {
            failed("HTTP " + status);
        }
    }
}
