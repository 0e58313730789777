/*
 * Checks that the app's two Firebase services log what they receive, by starting each with the
 * intent Firebase would deliver and reading ShadowLog by tag. deliver resolves the action against
 * the app's own manifest, so the service class is the one declared there, not named in the test.
 * It does not launch the main activity.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Starts the service the manifest declares for the action, as the push service would. */
    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the package limits resolution to services of this app.
        intent.setPackage(context.getPackageName());
        // The first matching service is taken; an action no service declares makes get(0) fail
        // with an IndexOutOfBoundsException.
        ResolveInfo service = context.getPackageManager().queryIntentServices(intent, 0).get(0);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
        // create then startCommand(0, 1), with no flags and start id 1, runs the service once as a
        // started service.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void aMessageIsLoggedWithSenderAndBody() throws Exception {
        // The extras use the keys Firebase sends: "from" for the sender and
        // "gcm.notification.body" for the notification text.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/eventi").putExtra("gcm.notification.body", "Stasera jazz"));

        String log = ShadowLog.getLogsForTag("CsfsFCMService").toString();
        assertTrue(log.contains("From: /topics/eventi"));
        assertTrue(log.contains("Notification Message Body: Stasera jazz"));

        // A data-only message has no notification: its sender is logged all the same.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/dati").putExtra("id", "42"));
        assertTrue(ShadowLog.getLogsForTag("CsfsFCMService").toString().contains("From: /topics/dati"));
    }

    @Test
    public void aRefreshedTokenIsLogged() throws Exception {
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));

        // get(0) is the first message logged under the service's tag.
        assertEquals("Refreshed token", ShadowLog.getLogsForTag("CsfsFCMInstanceIDSvc").get(0).msg);
    }
}
