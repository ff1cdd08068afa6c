/*
 * Runs GCM registration on a background thread, then acts on the result back on the main thread.
 * On failure it reports to the optional handler; on success it posts the new token and the
 * previously stored one through ApiClient.register. The result map holds either a "token" entry or
 * an "errorMessage" entry.
 */
package com.obvezo.pushnotifications;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

class RegisterTask extends AsyncTask<Void,Void,HashMap<String, String>> {
        final PushNotifications notifications;
        final String senderId;
        final PushNotifications.RegisterHandler handler;
        final String url;

        RegisterTask(PushNotifications notifications, String senderId, PushNotifications.RegisterHandler handler, String url) {
            this.notifications = notifications;
            this.senderId = senderId;
            this.handler = handler;
            this.url = url;
        }

        /**
         * Blocks on the GCM call; only IOException is caught, and its localized message, which may
         * be null, is stored as errorMessage.
         */
        protected HashMap<String,String> registerInBackground(Void... voids) {
            HashMap<String,String> result = new HashMap<String, String>();
            try {
               result.put("token", notifications.getGcm().register(senderId));
            } catch (IOException ex) {
                result.put("errorMessage", ex.getLocalizedMessage());
            }
            return result;
        }

        /**
         * A missing token counts as failure even when no error message was stored. On success,
         * notifications.getToken still returns the old token at this point, and that old token is
         * sent as prevToken.
         */
        protected void handleResult(HashMap<String,String> result) {
            String newToken = result.get("token");

            if (newToken == null) {
                String errorMessage = result.get("errorMessage");
                if (handler != null) {
                    handler.onRegisterFailed(errorMessage);
                }
            } else {
                notifications.api.register(url, newToken, notifications.getToken(), new RegisterCallback(this, newToken));
            }
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            return registerInBackground(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            handleResult(result);
        }



}
