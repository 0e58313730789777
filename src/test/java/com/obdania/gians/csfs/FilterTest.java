/*
 * Drives FilterActivity from the main screen's toolbar and checks how it reads and writes the
 * "CSFS_PREFS" preferences: the city spinner, the distance seek bar and the category checkboxes.
 * Each test opens the filter with openFilter, which pauses and stops the main activity, and
 * returns with backToMain, which resumes it so the main screen reacts to what was saved.
 * feed.requests and the adapters of CsfsApp then show whether saving caused a new download and
 * what today's tab lists.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FilterTest extends AppLauncher {
    /**
     * The eleven category boxes that select-all and select-nothing switch together;
     * checkUnclassified is kept out, since the first test expects it to stay checked after
     * select-nothing.
     */
    private static final int[] CATEGORIES = {R.id.checkAnimals, R.id.checkBallo, R.id.checkChildren,
            R.id.checkCinema, R.id.checkCulture, R.id.checkEatAndDrink, R.id.checkLiveMusic,
            R.id.checkNature, R.id.checkFolk, R.id.checkSport, R.id.checkTheatre};

    private SharedPreferences prefs;

    @Before
    public void openPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; the name must match the file the activities read, or the
        // values seeded by the tests would go unseen.
        prefs = main.getSharedPreferences("CSFS_PREFS", 0);
    }

    /** Opens the filter from the toolbar, as MainActivity starts it. */
    private FilterActivity openFilter() {
        // Robolectric does not launch the activity the menu starts; it only records the intent,
        // which the last step builds FilterActivity from.
        shadowOf(main).clickMenuItem(R.id.action_filter);
        // Pausing and stopping main as Android would when the filter covers it lets backToMain
        // later run restart, start and resume in a valid order.
        controller.pause().stop();
        return Robolectric.buildActivity(FilterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void backToMain() {
        controller.restart().start().resume();
        // Work posted while main resumes, such as the download and the list updates, has to run
        // before the assertions read its results.
        AppLauncher.idle();
    }

    private static boolean checked(FilterActivity filter, int id) {
        return ((CheckBox) filter.findViewById(id)).isChecked();
    }

    @Test
    public void opensWithTheSavedChoicesAndSelectsAllOrNone() {
        // commit writes synchronously, so the seeded values are in place before the filter reads
        // them when it is created.
        prefs.edit().putString("PREF_CITY", "3").putInt("Raggio", 30).putBoolean("Sport", false).commit();
        FilterActivity filter = openFilter();

        // The saved city "3" must come back as spinner position 2, and radius 30 as both the label
        // text and the seek bar's progress.
        assertEquals(2, ((Spinner) filter.findViewById(R.id.citySpinner)).getSelectedItemPosition());
        assertEquals("30", ((TextView) filter.findViewById(R.id.raggio_value)).getText().toString());
        assertEquals(30, ((SeekBar) filter.findViewById(R.id.distanceSeekBar)).getProgress());
        assertFalse(checked(filter, R.id.checkSport));
        assertTrue(checked(filter, R.id.checkTheatre));

        // Select-nothing clears all eleven categories and then unchecks itself, acting as a
        // one-shot button, while checkUnclassified is left checked.
        filter.findViewById(R.id.checkSelectNothing).performClick();
        for (int id : CATEGORIES) {
            assertFalse(checked(filter, id));
        }
        assertFalse(checked(filter, R.id.checkSelectNothing));
        assertTrue(checked(filter, R.id.checkUnclassified));

        // Select-all likewise checks all eleven categories and unchecks its own box.
        filter.findViewById(R.id.checkSelectAll).performClick();
        for (int id : CATEGORIES) {
            assertTrue(checked(filter, id));
        }
        assertFalse(checked(filter, R.id.checkSelectAll));
        // The tracker's hits are matched as text in the "Tracker" log: the Filtra action and the
        // screen hit must both have been logged.
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("action=Filtra"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("screen=Image~ Filtra"));
    }

    @Test
    public void savingAnotherAreaDownloadsItBackInTheMainScreen() {
        FilterActivity filter = openFilter();
        ((Spinner) filter.findViewById(R.id.citySpinner)).setSelection(1);
        ((CheckBox) filter.findViewById(R.id.checkLiveMusic)).setChecked(false);
        // Saving finishes the activity and stores spinner position 1 as area "4" and the cleared
        // category as false.
        shadowOf(filter).clickMenuItem(R.id.action_filter_save);
        assertTrue(filter.isFinishing());
        assertEquals("4", prefs.getString("PREF_CITY", ""));
        assertFalse(prefs.getBoolean("LiveMusic", true));
        // Changing the area is expected to empty LastEventsUpdateTime; the request count after
        // returning shows main then downloads again.
        assertEquals("", prefs.getString("LastEventsUpdateTime", null));

        backToMain();
        // Two requests: the one from the launch and the new one, whose area query parameter
        // carries the saved "4".
        assertEquals(2, feed.requests.size());
        assertEquals("4", Uri.parse(feed.requests.get(1).toString()).getQueryParameter("area"));
        // The one event of area 4 today plays live music, now hidden.
        CsfsApp app = (CsfsApp) main.getApplication();
        assertEquals(0, app.adapters[TabActionsTest.todayTab(main)].getCount());
    }

    @Test
    public void savingTheSameAreaOrCancellingDownloadsNothing() {
        FilterActivity filter = openFilter();
        ((CheckBox) filter.findViewById(R.id.checkSport)).setChecked(false);
        shadowOf(filter).clickMenuItem(R.id.action_filter_save);
        assertFalse(prefs.getBoolean("Sport", true));
        // Keeping the same area leaves the update time set, so after returning only the launch's
        // request is recorded.
        assertFalse(prefs.getString("LastEventsUpdateTime", "").isEmpty());
        backToMain();
        assertEquals(1, feed.requests.size());
        CsfsApp app = (CsfsApp) main.getApplication();
        // Event 2, the football tournament of TabActionsTest, is gone from today's tab without a
        // new download, since Sport is now false.
        assertEquals(-1, TabActionsTest.indexOf(app, TabActionsTest.todayTab(main), 2));

        filter = openFilter();
        ((Spinner) filter.findViewById(R.id.citySpinner)).setSelection(1);
        ((CheckBox) filter.findViewById(R.id.checkTheatre)).setChecked(false);
        // Cancel finishes without saving: the city stays "8" and "Teatro" stays true though the
        // spinner and checkbox were changed.
        shadowOf(filter).clickMenuItem(R.id.action_filter_cancel);
        assertTrue(filter.isFinishing());
        assertEquals("8", prefs.getString("PREF_CITY", ""));
        assertTrue(prefs.getBoolean("Teatro", false));
    }
}
