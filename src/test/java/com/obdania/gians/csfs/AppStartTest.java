/*
 * Launches the whole app on the feed server and checks the main screen it reaches: the tab titles,
 * the pager pages, and the log lines left by crash reporting, analytics and the ad banner. It then
 * checks what the list shows when the feed can't be reached.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithEightTabs() throws Exception {
        FeedServer feed = AppLauncher.startFeed();
        ActivityController<MainActivity> controller = AppLauncher.launch();
        MainActivity main = controller.get();
        // The download is done once launch returns, so the server can stop before the checks.
        feed.stop();

        // The tab row's first child is the strip that holds one title view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(8, strip.getChildCount());
        assertEquals("In Evidenza", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("+6", ((TextView) strip.getChildAt(7)).getText().toString());
        assertEquals(8, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

        assertEquals("with Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits.contains("screen=Image~ Splash"));
        assertTrue(hits.contains("screen=Image~ Main"));
        assertTrue(hits.contains("label=tab=0"));
        // Pausing, stopping and destroying the activity adds the banner's last two log entries
        // after the ones from launch.
        controller.pause().stop().destroy();
        String banner = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
            banner += item.msg + " ";
        }
        assertEquals("loadAd resume pause destroy ", banner);
    }

    @Test
    public void withoutConnectionTheInfoRowStays() throws Exception {
        // The server is started and stopped at once, so the app's requests go to a server that no
        // longer answers.
        AppLauncher.startFeed().stop();
        MainActivity main = AppLauncher.launch().get();

        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("RITARDO DI CONNESSIONE", ((EventItem) list.getItemAtPosition(0)).getHeadline());
    }
}
