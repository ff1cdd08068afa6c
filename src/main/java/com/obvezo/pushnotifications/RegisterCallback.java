/*
 * Stands between the register request and the caller's handler. On success it saves newToken
 * through task.notifications before telling task.handler; a failure saves nothing. A null
 * task.handler is skipped in both cases.
 */
package com.obvezo.pushnotifications;

class RegisterCallback implements PushNotifications.RegisterHandler {
    final RegisterTask task;
    final String newToken;

    RegisterCallback(RegisterTask task, String newToken) {
        this.task = task;
        this.newToken = newToken;
    }

    @Override
    public void onRegistered() {
        task.notifications.saveRegistration(newToken);
        if (task.handler != null) {
            task.handler.onRegistered();
        }
    }

    @Override
    public void onRegisterFailed(String errorMessage) {
        if (task.handler != null) {
            task.handler.onRegisterFailed(errorMessage);
        }
    }
}
