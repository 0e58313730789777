/*
 * Checks the actions of the context menu that a long press on an event row opens: call, website,
 * email, share, add to calendar and the favourites. The static helpers find a row by event id in
 * the tab shown, scroll to it, long-press it and click the menu item by id; FilterTest uses
 * indexOf and todayTab as well. Favourites are checked across tab 0 ("In Evidenza"), a simulated
 * restart and a favourites file of the wrong type.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The row context menu of the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabActionsTest extends AppLauncher {
    /** Shows the tab, long-presses the row of the event and picks the item of its menu. */
    static void contextAction(MainActivity main, int tab, int eventId, int itemId) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling lets the page change be handled, so shownList finds the list whose adapter
        // matches app.currentTab.
        AppLauncher.idle();
        ListView list = shownList(main);
        // The long press opens the context menu, which shows as an AlertDialog listing its
        // MenuItems.
        rowView(list, position(list, eventId)).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Items are matched by id, not position, so the menu's order does not matter; an id not
        // found fails with an AssertionError naming it.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                AppLauncher.idle();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    @Test
    public void contactActions() {
        int today = todayTab(main);
        contextAction(main, today, 1, R.id.action_call);
        // Event 1 of today, the jazz concert, supplies the phone number, website, email and share
        // text of the next actions.
        assertEquals("tel:0789000001", shadowOf(main).getNextStartedActivity().getDataString());

        contextAction(main, today, 1, R.id.action_view_website);
        assertEquals("http://jazz.eventi.example", shadowOf(main).getNextStartedActivity().getDataString());

        contextAction(main, today, 1, R.id.action_send_email);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jazz@eventi.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("prenotazione Concerto jazz in piazza", email.getStringExtra(Intent.EXTRA_SUBJECT));

        contextAction(main, today, 1, R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text begins with the headline and a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Concerto jazz in piazza\n"));
    }

    @Test
    public void addToCalendarFindsTheRowsEvent() {
        // Event 2 of today fills the calendar insert with its title and location.
        contextAction(main, todayTab(main), 2, R.id.action_add_to_calendar);
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Torneo di calcetto", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Campo comunale, Via dello Sport 3, Gallura",
                calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void favouritesAddedShowInEvidenzaSurviveARestartAndLeaveWhenRemoved() throws Exception {
        CsfsApp app = (CsfsApp) main.getApplication();
        // Adding event 2 from today's tab makes it appear in tab 0, where the next step can remove
        // it again.
        contextAction(main, todayTab(main), 2, R.id.action_add_to_favorite);
        assertEquals("Evento aggiunto ai preferiti.", ShadowToast.getTextOfLatestToast());
        contextAction(main, 0, 2, R.id.action_remove_from_favorite);
        assertEquals("Evento rimosso dai preferiti.", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, indexOf(app, 0, 2));

        // Event 12 is in today's tab but is not a favourite the app can remove, so only the
        // refusal toast is shown.
        contextAction(main, todayTab(main), 12, R.id.action_remove_from_favorite);
        assertEquals("Non è possibile rimuovere questo evento.", ShadowToast.getTextOfLatestToast());

        contextAction(main, todayTab(main), 2, R.id.action_add_to_favorite);
        assertTrue(indexOf(app, 0, 2) >= 0);
        // A restart: the application is created again and reads the favourites file.
        app.onCreate();
        // After onCreate, refreshing and idling rebuild the tabs; event 2 still in tab 0 shows the
        // favourite was read back from the file.
        app.refreshEvents(false);
        AppLauncher.idle();
        assertTrue(indexOf(app, 0, 2) >= 0);
    }

    @Test
    public void aRowWhoseDateDoesNotParseOpensNoCalendar() {
        CsfsApp app = (CsfsApp) main.getApplication();
        // With its only event hidden, tab 0 shows the "Nessun evento trovato" row, with no date.
        app.getSharedPreferences("CSFS_PREFS", 0).edit().putBoolean("LiveMusic", false).commit();
        app.refreshEvents(false);
        AppLauncher.idle();
        // The placeholder row has id 0, so contextAction finds it by that id.
        contextAction(main, 0, 0, R.id.action_add_to_calendar);
        // No activity is started: the row's missing date cannot be parsed into a calendar event.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFavouritesFileHoldingAnotherClassIsRefused() throws Exception {
        CsfsApp app = (CsfsApp) main.getApplication();
        // Event 5 is a favourite before the file is replaced, so a refused file shows by 5
        // surviving and 6 not appearing.
        app.store.addFavorite(new EventId(5));
        // The same file the store reads; the list of Integers written into it is not a list of
        // EventIds.
        File file = new File(app.getExternalFilesDir("FavoriteDir"), "FavoriteList.ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(Arrays.asList(5, 6)));
        }
        // Loading refuses the file and keeps the favourites already held.
        app.store.loadFavorites();
        assertTrue(app.store.isFavorite(new EventId(5)));
        assertFalse(app.store.isFavorite(new EventId(6)));
    }

    /**
     * Scans the app's adapter for the tab rather than the views, so it works for tabs not on
     * screen; returns -1 when the event is absent.
     */
    static int indexOf(CsfsApp app, int tab, int eventId) {
        for (int i = 0; i < app.adapters[tab].getCount(); i++) {
            if (((EventItem) app.adapters[tab].getItem(i)).getId() == eventId) {
                return i;
            }
        }
        return -1;
    }

    /** The list of the tab shown. */
    static ListView shownList(MainActivity main) {
        CsfsApp app = (CsfsApp) main.getApplication();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // ViewPager keeps neighbouring pages as children, so several lists exist; the one whose
        // adapter is the current tab's adapter is the shown one, and pages without a list give
        // null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
            if (list != null && list.getAdapter() == app.adapters[app.currentTab]) {
                return list;
            }
        }
        throw new AssertionError("no list shown");
    }

    /** Scrolls the list to the row and returns its view. */
    static View rowView(ListView list, int position) {
        // setSelection scrolls the row into view; after idling, child views index only the visible
        // rows, so the first visible position is subtracted, e.g. position 12 with row 10 first
        // visible gives child 2.
        list.setSelection(position);
        AppLauncher.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int position(ListView list, int eventId) {
        // Searches the list's own items and fails with an AssertionError when no row has the id.
        for (int i = 0; i < list.getCount(); i++) {
            if (((EventItem) list.getItemAtPosition(i)).getId() == eventId) {
                return i;
            }
        }
        throw new AssertionError("no row of event " + eventId);
    }

    /** The tab of today, whose date app.dates holds; the "In Evidenza" tab 0 holds it too. */
    static int todayTab(Context context) {
        // Today is formatted like the entries of app.dates; lastIndexOf skips tab 0, which holds
        // today's date too, so with today at indexes 0 and 1 the result is 1, and -1 if today is
        // missing.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ITALIAN).format(new Date());
        return Arrays.asList(((CsfsApp) context.getApplicationContext()).dates).lastIndexOf(today);
    }
}
