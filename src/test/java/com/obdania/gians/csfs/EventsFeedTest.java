/*
 * Tests the download and filtering of events against the feed server started before each test. It
 * covers how the events fill the tab adapters, which request goes out, how the saved file and the
 * category preferences are re-read, when a failed or empty answer leaves the old events, and when
 * a download is skipped. The checks read the adapters through the application, so they need no
 * activity view.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class EventsFeedTest {
    private FeedServer feed;
    private CsfsApp app;

    @Before
    public void setUp() throws Exception {
        feed = AppLauncher.startFeed();
        app = (CsfsApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    /** The ids in the adapter of a tab. */
    private List<Integer> ids(int tab) {
        // Ids come in the adapter's order, so the asserts also check the order of the rows.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < app.adapters[tab].getCount(); i++) {
            ids.add(((EventItem) app.adapters[tab].getItem(i)).getId());
        }
        return ids;
    }

    private int todayTab() {
        return TabActionsTest.todayTab(app);
    }

    @Test
    public void downloadFillsTheDayTabsAndInEvidenza() throws Exception {
        AppLauncher.launch();

        // Tab 0 gets only the highlighted event, while today's tab and the next one hold each
        // day's events.
        assertEquals(Arrays.asList(1), ids(0));
        assertEquals(Arrays.asList(1, 2, 12), ids(todayTab()));
        assertEquals(Arrays.asList(3, 4, 13), ids(todayTab() + 1));
        EventItem concert = (EventItem) app.adapters[0].getItem(0);
        assertEquals("Musica live", concert.getType());
        assertEquals(R.mipmap.musica, concert.getImageResource());
        // The third line joins zone, place name and flyer file name.
        assertEquals("Gallura - Piazza Margherita, concerto.png", concert.getThirdLine());
        assertTrue(concert.getSubtitle().endsWith(" 21:30, Olbia"));
        assertTrue(new File(app.getExternalFilesDir("eventsDir"), "Events.xml").exists());
        // Right after a download no further update is due, which is what lets refreshEvents(false)
        // skip the network in the last test.
        assertTrue(!app.isUpdateDue());
    }

    @Test
    public void requestCarriesTheChosenAreaAndTheDateRange() throws Exception {
        app.setPreference("PREF_CITY", "4");
        AppLauncher.launch();

        assertEquals(1, feed.requests.size());
        Uri request = Uri.parse(feed.requests.get(0).toString());
        assertEquals("www.eventora.example", request.getHost());
        assertEquals("4", request.getQueryParameter("area"));
        // The request covers the seven entries from dates[1] to dates[7], and the area is the
        // PREF_CITY value set before launch.
        assertEquals(app.dates[1], request.getQueryParameter("date_start"));
        assertEquals(app.dates[7], request.getQueryParameter("date_end"));
        assertEquals(Arrays.asList(15), ids(todayTab()));
        // The token is the sha1 of the query before it, and tells any two texts apart.
        String query = feed.requests.get(0).getRawQuery();
        // Everything before &token= is what was hashed. The Ω pair checks that a non-ASCII
        // character is not turned into ? before hashing.
        int token = query.indexOf("&token=");
        assertEquals(Sha1Util.sha1Hex(query.substring(0, token)), request.getQueryParameter("token"));
        assertNotEquals(Sha1Util.sha1Hex("Evento Ω"), Sha1Util.sha1Hex("Evento ?"));
    }

    @Test
    public void anEventWithoutATimeIsListedUnderItsDay() throws Exception {
        AppLauncher.launch();
        // Overwrites the saved feed file with one event whose only date is the day in its
        // headline. Since no download is due, refreshEvents(false) reads that file, and the event
        // lands in today's tab.
        Files.write(new File(app.getExternalFilesDir("eventsDir"), "Events.xml").toPath(),
                ("<events><event><id>30</id><headline>" + LocalDate.now() + "</headline>"
                        + "<body>sagre</body></event></events>").getBytes(StandardCharsets.UTF_8));
        app.refreshEvents(false);
        AppLauncher.idle();

        assertEquals(Arrays.asList(30), ids(todayTab()));
    }

    @Test
    public void aCategorySwitchedOffHidesItsEvents() throws Exception {
        AppLauncher.launch();
        // Turning off the live-music category and the one for unknown types, then refiltering,
        // drops events 1, 12 and 13 from the day tabs; the placeholder row left in tab 0 has id 0.
        app.getSharedPreferences("CSFS_PREFS", 0).edit().putBoolean("LiveMusic", false).commit();
        app.getSharedPreferences("CSFS_PREFS", 0).edit().putBoolean("CSFS_PREFS_type_unknown", false).commit();
        app.refreshEvents(false);
        AppLauncher.idle();

        assertEquals(Arrays.asList(2), ids(todayTab()));
        assertEquals(Arrays.asList(3, 4), ids(todayTab() + 1));
        // The shown tab 0 is left with no event: it says so.
        assertEquals(Arrays.asList(0), ids(0));
        assertEquals("Nessun evento trovato", ((EventItem) app.adapters[0].getItem(0)).getHeadline());
    }

    @Test
    public void anEmptyAnswerOrAServerErrorKeepsThePreviousEvents() throws Exception {
        AppLauncher.launch();
        File events = new File(app.getExternalFilesDir("eventsDir"), "Events.xml");
        byte[] saved = Files.readAllBytes(events.toPath());

        // Area 3 gets an answer with no events. A forced refresh still sends the request, yet the
        // tabs and the saved file stay as before.
        app.setPreference("PREF_CITY", "3");
        app.refreshEvents(true);
        AppLauncher.idle();
        assertEquals(2, feed.requests.size());
        assertEquals(Arrays.asList(1, 2, 12), ids(todayTab()));
        assertTrue(Arrays.equals(saved, Files.readAllBytes(events.toPath())));

        // A server over a missing data folder answers with an error, with the same result.
        FeedServer broken = new FeedServer(new File("no-such-data"));
        broken.useAsProxy();
        app.refreshEvents(true);
        AppLauncher.idle();
        broken.stop();
        assertEquals(1, broken.requests.size());
        assertEquals(Arrays.asList(1, 2, 12), ids(todayTab()));
        assertTrue(Arrays.equals(saved, Files.readAllBytes(events.toPath())));
    }

    @Test
    public void noDownloadWithinAnHourUnlessTheToolbarRefreshForcesIt() throws Exception {
        MainActivity main = AppLauncher.launch().get();
        assertEquals(1, feed.requests.size());

        // Within the hour after launch an unforced refresh sends nothing; the toolbar's fetch
        // action forces a request.
        app.refreshEvents(false);
        AppLauncher.idle();
        assertEquals(1, feed.requests.size());

        shadowOf(main).clickMenuItem(R.id.action_fetch);
        AppLauncher.idle();
        assertEquals(2, feed.requests.size());
    }
}
