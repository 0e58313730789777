// Stand-in for Firebase's push message, read from a Bundle: "from" is the sender,
// "gcm.notification.body" the notification's body.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The notification, or null for a data-only message. */
    public Notification getNotification() {
        return bundle.containsKey("gcm.notification.body") ? new Notification() : null;
    }

    public class Notification {
        public String getBody() {
            return bundle.getString("gcm.notification.body");
        }
    }
}
