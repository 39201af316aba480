// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a push, read from the extras
// it was delivered with: "from" is the sender, "gcm.notification.body" the notification's text, and the
// other string extras the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Keeps "google." and other "gcm." keys, which the library leaves out of the data.
            if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.notification."))
                data.put(key, (String) value);
        }
        String body = extras.getString("gcm.notification.body");
        notification = (body != null) ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the push has no notification body. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
