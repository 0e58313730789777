/*
 * Checks the detail screen of an event opened by tapping its row in a tab: the fields it shows,
 * the flyer it saves and opens, the rows left out when contacts are missing, and every action in
 * its menu. The app is launched on the feed server before each test. openDetail drives the same
 * tap a user would, so the detail appears through the list fragment's click handling and its
 * back-stack entry.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest extends AppLauncher {
    /** Shows the tab, taps the row of the event with this id and returns the detail's view. */
    static View openDetail(MainActivity main, int tab, int eventId) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling lets the pager lay out and resume the new page before its list is looked up.
        AppLauncher.idle();
        ListView list = TabActionsTest.shownList(main);
        int position = TabActionsTest.position(list, eventId);
        // performItemClick reaches the list fragment's onListItemClick, which commits the detail
        // as a fragment transaction; the next idle runs it.
        list.performItemClick(TabActionsTest.rowView(list, position), position, list.getItemIdAtPosition(position));
        AppLauncher.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container2).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedRowShowsItsDetailAndFlyerAndBackShowsTheTabs() throws Exception {
        View detail = openDetail(main, 0, 1);

        // While the detail is shown, the tab row is not found at all.
        assertNull(main.findViewById(R.id.sliding_tabs));
        assertEquals("Concerto jazz in piazza", text(detail, R.id.listing_headline));
        assertTrue(text(detail, R.id.listing_subtitle).endsWith(" 21:30, Olbia"));
        assertEquals("Telefono: 0789000001", text(detail, R.id.listing_telephone));
        assertEquals("Scrivi email", text(detail, R.id.listing_email));
        assertEquals("Visita il sito", text(detail, R.id.listing_website));
        assertEquals("Piazza Margherita", text(detail, R.id.listing_location_name));
        assertEquals("Piazza Margherita 1, Gallura", text(detail, R.id.listing_location_address));
        assertEquals("Serata jazz con il quartetto del Golfo.\n", text(detail, R.id.listing_body));

        // Opening the detail saves the flyer image to the app's external files. Tapping the image
        // hands it to a viewer through a content URI of the app's provider, with read permission
        // granted so the viewer can open it.
        File flyer = new File(main.getExternalFilesDir("imageDir"), "lastFlyer.png");
        assertTrue(flyer.length() > 0);
        detail.findViewById(R.id.listing_image).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.obdania.gians.csfs.provider/images/lastFlyer.png", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Back pops the detail's back-stack entry, and the tabs come back visible.
        main.onBackPressed();
        AppLauncher.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sliding_tabs).getVisibility());
    }

    @Test
    public void anEventWithoutContactsShowsNoEmptyLines() {
        View detail = openDetail(main, TabActionsTest.todayTab(main), 2);

        // Missing contacts remove their rows from the view instead of showing empty text.
        assertNull(detail.findViewById(R.id.listing_telephone));
        assertNull(detail.findViewById(R.id.listing_email));
        assertNull(detail.findViewById(R.id.listing_website));
    }

    @Test
    public void detailMenuActions() {
        openDetail(main, 0, 1);
        CsfsApp app = (CsfsApp) main.getApplication();

        // Each menu item starts one activity, and getNextStartedActivity reads them back in turn.
        // The geo query joins street, place and zone.
        shadowOf(main).clickMenuItem(R.id.action_event_geolocalize);
        assertEquals("geo:0,0?q=Piazza+Margherita+1,+Piazza+Margherita,+Gallura",
                shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.action_event_call);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0789000001", dial.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_event_favorite);
        assertTrue(app.store.isFavorite(new EventId(1)));
        assertEquals("Evento aggiunto ai preferiti.", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_event_calendar);
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Concerto jazz in piazza", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Piazza Margherita, Piazza Margherita 1, Gallura",
                calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        java.util.Calendar begin = java.util.Calendar.getInstance();
        begin.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The begin time is read in local time and matches the event's 21:30 start.
        assertEquals(21, begin.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, begin.get(java.util.Calendar.MINUTE));

        shadowOf(main).clickMenuItem(R.id.action_event_share);
        // Share and e-mail go through a chooser, so the real intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "http://www.agendaeventi.example/scripts/getEvent.php?id=1"));

        shadowOf(main).clickMenuItem(R.id.action_event_web);
        assertEquals("http://jazz.eventi.example", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.action_event_email);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jazz@eventi.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // From here on, started activities must resolve, and none is registered for the e-mail
        // chooser. Starting it throws, and the toast reports that no e-mail app is installed.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_event_email);
        assertEquals("Nessun programma email installato.", ShadowToast.getTextOfLatestToast());
    }
}
