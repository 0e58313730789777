/*
 * Checks the toolbar's propose, feedback and about items, the back-press quit dialog and the
 * handling of shared event links on the main activity. Intents the activities start are read back
 * through Robolectric's shadows rather than launched, so email intents are unwrapped from
 * EXTRA_INTENT and checked field by field. The "Tracker" log and the latest toast or dialog show
 * what the app did in reaction.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The toolbar's propose, feedback and about, the quit dialog and the shared link. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppLauncher {
    /**
     * Walks the view tree depth first and joins the text of every TextView, one per line, so the
     * about dialog can be checked without knowing its layout; a view that is neither TextView nor
     * ViewGroup yields an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition ends the loop at once for a plain View, which
        // has no children to read.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void proposeSendsTheUsersDataByEmail() {
        shadowOf(main).clickMenuItem(R.id.action_propose);
        Intent start = shadowOf(main).getNextStartedActivity();
        // ProposeActivity is built from the recorded intent so the test can fill its fields and
        // press send.
        Activity propose = Robolectric.buildActivity(ProposeActivity.class, start).setup().get();
        ((EditText) propose.findViewById(R.id.propose_name)).setText("Anna");
        ((EditText) propose.findViewById(R.id.propose_contact)).setText("anna@posta.example");
        ((EditText) propose.findViewById(R.id.propose_description)).setText("Festa in piazza");
        propose.findViewById(R.id.propose_send).performClick();

        // The started intent wraps the email in EXTRA_INTENT, so the email's recipients and text
        // are read from that inner intent.
        Intent email = shadowOf(propose).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@eventapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Anna") && text.contains("anna@posta.example") && text.contains("Festa in piazza"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("action=Proponi"));

        // With checkActivities on, Robolectric refuses intents no activity resolves, so the second
        // send fails and the app must answer with its toast instead.
        shadowOf(propose.getApplication()).checkActivities(true);
        propose.findViewById(R.id.propose_send).performClick();
        assertEquals("Nessun programma email installato.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAboutAndQuit() {
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        // Feedback starts a wrapped email too, with a fixed subject.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@eventapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("commenti dall'utente", email.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(main).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about text is found through the dialog's decor view; texts joins the name, an empty
        // line and the version line with newlines.
        assertTrue(texts(about.getWindow().getDecorView()).contains("Cosasifastasera\n\nver 1.0 (1)"));
        about.dismiss();

        // Back opens the quit dialog: the negative button only closes it and main keeps running,
        // the positive button finishes main.
        main.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's click handling and dismissal before the assertions.
        AppLauncher.idle();
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertTrue(main.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("action=About"));
    }

    @Test
    public void aSharedLinkReachesTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.agendaeventi.example/scripts/getEvent.php?id=42"));
        // The manifest's intent filter must resolve the link to MainActivity, or a shared link
        // would never reach it.
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // newIntent hands the link to the running activity, as when a link is opened while it is
        // already shown.
        controller.newIntent(link);
        // A link without a numeric id, or an intent without action or data, is passed over.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.agendaeventi.example/scripts/getEvent.php?id=")));
        controller.newIntent(new Intent());
        // Only the first link's id is kept: the empty id and the intent without action or data
        // leave pendingEventId at 42.
        assertEquals(42, (int) ReflectionHelpers.getField(main, "pendingEventId"));
    }
}
