/*
 * Splits a delivery bundle into a title-and-body notification and a data map that, unlike
 * Firebase's, keeps reserved keys such as from.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase message (not served): the data of the intent that delivered it, and
 * its notification part (keys gcm.notification.title and gcm.notification.body) if any.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                String s = v == null ? null : v.toString();
                if ("gcm.notification.title".equals(key)) {
                    title = s;
                } else if ("gcm.notification.body".equals(key)) {
                    body = s;
                } else {
                    data.put(key, s);
                }
            }
        }
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
