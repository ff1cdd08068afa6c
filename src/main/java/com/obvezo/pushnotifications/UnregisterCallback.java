/*
 * Wraps a caller's UnregisterHandler. On success it first clears the stored token through
 * saveRegistration and then forwards the result; a null handler only means nothing is forwarded.
 */
package com.obvezo.pushnotifications;

class UnregisterCallback implements PushNotifications.UnregisterHandler {
        final PushNotifications notifications;
        final PushNotifications.UnregisterHandler handler;

        UnregisterCallback(PushNotifications notifications, PushNotifications.UnregisterHandler handler) {
            this.notifications = notifications;
            this.handler = handler;
        }

        @Override
        public void onUnregisterFailed(String errorMessage) {
            if (handler != null) {
                handler.onUnregisterFailed(errorMessage);
            }
        }

        @Override
        public void onUnregistered() {
            // Also resets the stored app version and expiry while it stores a null token.
            notifications.saveRegistration(null);
            if (handler != null) {
                handler.onUnregistered();
            }
        }
    }
