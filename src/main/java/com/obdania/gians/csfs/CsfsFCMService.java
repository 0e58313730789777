/*
 * Receives Firebase Cloud Messaging messages and only logs them: always the sender, and also the
 * notification body when the message carries a notification part.
 */
package com.obdania.gians.csfs;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CsfsFCMService extends FirebaseMessagingService {
    private static final String TAG = "CsfsFCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no notification.
        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
    }
}
