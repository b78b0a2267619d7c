// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data map and an optional notification
// body, as given to the constructor.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** body null means the message has no notification part. */
    public RemoteMessage(Map<String, String> data, String body) {
        this.data = data;
        this.notification = body == null ? null : new Notification(body);
    }

    /** The data payload. */
    public Map<String, String> getData() {
        // Null when the constructor was given null, whereas Firebase's getData gives an empty map.
        return data;
    }

    /** The notification part, or null. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /** The notification body. */
        public String getBody() {
            return body;
        }
    }
}
