/*
 * Reacts to Firebase instance ID token refreshes by fetching the current token, logging that a
 * refresh happened without the token itself, and passing it to sendTokenToServer.
 */
package com.obdania.gians.csfs;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CsfsFCMInstanceIDSvc extends FirebaseInstanceIdService {
    private static final String TAG = "CsfsFCMInstanceIDSvc";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        return;
    }
}
