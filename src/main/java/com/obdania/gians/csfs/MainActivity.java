/*
 * Runs the main screen of the event app. On creation it loads a banner ad, takes the analytics
 * tracker from the application object, sets the toolbar and, on a fresh start only, places an
 * EventTabsFragment in the container. Long-press choices on an event row reach
 * onContextItemSelected, which reads the row's TextViews (id, phone, website, email, headline) and
 * turns them into dial, browse, email, share, calendar or favorite actions. Action-bar choices
 * open the filter, propose, feedback and about screens or start a fetch. Shared state lives in
 * CsfsApp: its adapters array, the currentTab index, the favorites store and refreshEvents, which
 * lifecycle and favorite code calls.
 */
package com.obdania.gians.csfs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TabListFragment.OnFragmentLoadedListener{

    /**
     * Event id read from the id query parameter of the latest http VIEW intent in onNewIntent; it
     * stays 0 until such an intent carries a numeric id.
     */
    private int pendingEventId = 0;
    /**
     * The same object getApplication() returns, cached in onCreate; onStart, onDestroy,
     * onFragmentLoaded and several menu handlers read it, so it must be set before they run.
     */
    private CsfsApp app = null;
    /**
     * Analytics tracker from the application, shared by every handler that logs a user action or
     * screen view.
     */
    private Tracker tracker;
    /**
     * Banner ad view, paused, resumed and destroyed in step with the activity's own lifecycle
     * callbacks.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad view is found only after setContentView, since findViewById needs the inflated
        // layout; the request uses default builder settings.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // tracker and app are both set here before any menu or lifecycle callback below can use
        // them.
        CsfsApp application = (CsfsApp) getApplication();
        tracker = application.getTracker();
        app = application;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FragmentManager.enableDebugLogging(false); // switch to true for debugging fragments

        // Only a first launch adds the tab fragment; after recreation the FragmentManager restores
        // the fragment it already held.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container2, new EventTabsFragment());
            ft.commit();
        }
        else {
            String tmp = savedInstanceState.getString("VALUE");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("VALUE", "prova");

    }


    /*
        Listens to the result of the email/call/etc contextual menu selection
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean onContextItemSelected(MenuItem item) {
        //Information about the selected item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //get the view associated with the menu
        View topView = info.targetView;
        // Every field the handlers below read sits inside the row's item_right layout, so each
        // branch looks its TextViews up there.
        LinearLayout eventView = (LinearLayout) topView.findViewById(R.id.item);
        LinearLayout layout = (LinearLayout) eventView.findViewById(R.id.item_right);
        // Each branch handles one menu id and returns true; an id matched by none of them falls
        // through to the superclass at the end.
        int id = item.getItemId();
        if (id == R.id.action_call) {
            TextView telephoneView = (TextView) layout.findViewById(R.id.telephone);
            String telephone = (String)telephoneView.getText();
            // ACTION_DIAL only pre-fills the dialer with the number; the user still places the
            // call, so no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + telephone));
            startActivity(callIntent);
            // The raw telephone text becomes the analytics label, sent after the dialer is
            // started.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Chiama")
                    .setLabel(telephone)
                    .build());

            return true;

        }
        if (id == R.id.action_view_website) {
            TextView websiteView = (TextView) layout.findViewById(R.id.website);
            String website = (String)websiteView.getText();

            // Newline characters in the text would end up inside the parsed URI, so they are
            // removed first; a website split over two lines becomes one string.
            website = website.replaceAll("\\n", ""); //removes the line breaks
            // An empty website skips the browser intent, but the analytics hit below is still
            // sent, with an empty label.
            if (website != null && !website.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(website));
                startActivity(i);
            }

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Vedi Sito")
                    .setLabel(website)
                    .build());

            return true;

        }
        if (id == R.id.action_send_email) {
            TextView headlineView = (TextView) layout.findViewById(R.id.headline);
            String headline = (String)headlineView.getText();
            TextView emailView = (TextView) layout.findViewById(R.id.email);
            String email = emailView.getText().toString();
            String[] addresses = {email};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
            // Subject is a fixed prefix plus the event headline; the body is a short fixed
            // signature.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "prenotazione " + headline);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n--\ninviato tramite app Cosasifastasera\n\n");
            // If no app can take the chooser intent, the ActivityNotFoundException is caught and a
            // toast is shown; the analytics hit is sent in both cases.
            try {
                startActivity(Intent.createChooser(emailIntent, "Invia email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "Nessun programma email installato.", Toast.LENGTH_SHORT).show();
            }
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Invia Email")
                    .setLabel(email)
                    .build());

            return true;

        }
        if (id == R.id.action_share) {
            // One TextView variable is reused to read three lines in turn: headline, subtitle and
            // third line.
            TextView lineView = (TextView) layout.findViewById(R.id.headline);
            String mainLine = (String)lineView.getText();
            lineView = (TextView) layout.findViewById(R.id.subtitle);
            String secondLine = (String)lineView.getText();
            lineView = (TextView) layout.findViewById(R.id.third_line);
            String thirdLine = (String)lineView.getText();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mainLine);
            // The body joins the three lines with newlines and ends with a fixed signature; the
            // headline also serves as subject and chooser title.
            String messageBody = mainLine + "\n" +
                    secondLine + "\n" +
                    thirdLine + "\n\n--\ninviato tramite app Cosasifastasera";
            shareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            startActivity(Intent.createChooser(shareIntent, mainLine));

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Condividi")
                    .setLabel(mainLine)
                    .build());

            return true;
        }


        if (id == R.id.action_add_to_calendar) {

            CsfsApp application = (CsfsApp) getApplication();
            // The adapter of the current tab, so the search below runs over the same sorted and
            // filtered list the user long-pressed in.
            EventListAdapter adapter = application.adapters[application.currentTab];
            // A null or empty adapter skips the whole branch, yet the menu item is still reported
            // as handled.
            if (adapter!=null && !adapter.isEmpty()) {

                // The row's event_id TextView holds the numeric id as text; each adapter item's
                // int id is turned into a string for the comparison, so id 42 matches the text
                // "42".
                TextView idView = (TextView) layout.findViewById(R.id.event_id);
                String eventId = (String) idView.getText();

                //look for the selected event inside the adapted list (since events are sorted and filtered)
                EventItem event = null;
                // The scan starts at position 0 and stops at the first match, leaving event
                // pointing at that item.
                int i = 0;
                boolean found = false;
                while (!found) {
                    event = (EventItem) adapter.getItem(i);
                    if (Integer.toString(event.getId()).equalsIgnoreCase(eventId)) {
                        found = true;
                    } else i++;
                }
                // Devices from API level 14, where CalendarContract exists, reach the calendar
                // intent; older ones get a toast, and the menu item still counts as handled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Toast.makeText(this, "Azione non supportata su questo dispositivo.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The start date and start time strings are joined with a space and parsed with
                // the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone.
                Calendar beginTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

                String datetime = event.getDateStart() + " " + event.getTimeStart();
                // A parse failure prints the stack trace and returns true without sending the
                // analytics hit or opening the calendar.
                try {
                    beginTime.setTime(sdf.parse(datetime));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return true;
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction(getString(R.string.GA_action_add_to_calendar))
                        .setLabel(event.getHeadline())
                        .build());

                // ACTION_INSERT on the Events content URI opens the calendar's new-event editor
                // filled in with the begin time in epoch milliseconds, the title, a fixed
                // description, a location built as "name, street, zone" and busy availability.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, event.getHeadline())
                        .putExtra(CalendarContract.Events.DESCRIPTION, "\n--\nregistrato tramite l'app Cosasifastasera")
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocationName() + ", " + event.getLocationStreet() + ", " + event.getZone())
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                startActivity(intent);
            }

            return true;
        }

        if (id == R.id.action_add_to_favorite) {
            TextView idView = (TextView) layout.findViewById(R.id.event_id);
            String txt = idView.getText().toString();
            // The id text is parsed to an int and wrapped in an EventId before it goes to the
            // favorites store.
            int eventId = Integer.parseInt(txt);
            CsfsApp application = (CsfsApp) getApplication();
            try {
                // Writing the favorite can throw IOException; then the refresh and success toast
                // are skipped, an error toast shows, and the analytics hit below is still sent.
                application.store.addFavorite(new EventId(eventId));
                //Now refresh the main activity
                application.refreshEvents(false);
                Toast.makeText(getApplicationContext(), "Evento aggiunto ai preferiti.",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "ERRORE di scrittura!",Toast.LENGTH_SHORT).show();
            }
            // Label is "id=" plus the raw id text, e.g. "id=42".
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction(getString(R.string.GA_action_add_to_favorite))
                    .setLabel("id=" + idView.getText().toString())
                    .build());
            return true;
        }

        if (id == R.id.action_remove_from_favorite) {
            TextView idView = (TextView) layout.findViewById(R.id.event_id);
            String txt = idView.getText().toString();
            int eventId = Integer.parseInt(txt);
            CsfsApp application = (CsfsApp) getApplication();
            try {
                // removeFavorite reports success as a boolean; only true refreshes the lists,
                // through the cached app field, which is the same object as application here.
                if (application.store.removeFavorite(new EventId(eventId))) {
                    Toast.makeText(getApplicationContext(), "Evento rimosso dai preferiti.",Toast.LENGTH_SHORT).show();
                    app.refreshEvents(false);
                } else
                    Toast.makeText(getApplicationContext(), "Non è possibile rimuovere questo evento.",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException while writing skips both outcome toasts in favor of the error
                // toast; the analytics hit below still follows.
                Toast.makeText(getApplicationContext(), "ERRORE di scrittura!",Toast.LENGTH_SHORT).show();
            }
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction(getString(R.string.GA_action_remove_from_favorite))
                    .setLabel("id=" + idView.getText().toString())
                    .build());
            return true;
        }

        return super.onContextItemSelected(item);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            // When this activity becomes visible again afterwards, onStart calls
            // refreshEvents(false).
            Intent intent = new Intent(MainActivity.this, FilterActivity.class);
            startActivity(intent);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Filtra")
                    .build());
            return true;
        }

        if (id == R.id.action_fetch) {
            Toast.makeText(this, "Connessione in corso...", Toast.LENGTH_SHORT).show();
            // This is the only call in this class that passes true; every other refreshEvents call
            // here passes false.
            app.refreshEvents(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Aggiorna")
                    .build());
            return true;
        }

        if (id == R.id.action_propose) {
            Intent intent = new Intent(MainActivity.this, ProposeActivity.class);
            startActivity(intent);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Proponi")
                    .build());
            return true;

        }
        if (id == R.id.action_feedback) {
            // Same email pattern as the per-event email action, but with a fixed recipient and a
            // fixed subject.
            String[] addresses = {"info@eventapp.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "commenti dall'utente");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n--\ninviato tramite l'app Cosasifastasera\n\n");
            try {
                startActivity(Intent.createChooser(emailIntent, "Invia email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "Nessun programma email installato.", Toast.LENGTH_SHORT).show();
            }
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("Feedback")
                    .build());

            return true;

        }
        if (id == R.id.action_about) {
            // The dialog is shown first, then the About action is logged.
            showAboutDialog();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction("About")
                    .build());
            return true;
        }


        return super.onOptionsItemSelected(item);


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The same contextual menu resource is inflated for every view that opens a context menu
        // here; onContextItemSelected then finds the pressed row through its
        // AdapterContextMenuInfo.
        getMenuInflater().inflate(R.menu.contextual, menu);
    }

    /*
       Inflates the bar menu
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu: this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /*
        Deallocate resources
    */
    @Override
    public void onDestroy() {
        // The adapters are emptied, not set to null, so the array keeps its entries; slots that
        // are null are skipped.
        super.onDestroy();
        //purge the adapters but do not delete them
        for (int i=0; i < app.adapters.length; i++)
            if (app.adapters[i] != null)
                app.adapters[i].clear();


        // Destroying the ad view releases the resources it holds once the activity goes away.
        if (adView != null)
            adView.destroy();

    }

    /*
        Reads the event id from an incoming http VIEW intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        // Only http VIEW intents are read; any other intent, or a link without a numeric id,
        // leaves pendingEventId unchanged.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action) &&
                "http".equals(intent.getScheme())) {
            // UrlQuerySanitizer parses the URI's query string; a query of id=42 yields "42" and
            // pendingEventId becomes 42. A missing or non-numeric value makes parseInt throw
            // NumberFormatException, which is only printed.
            String data = intent.getData().toString();
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(data);
            String id = sanitizer.getValue("id");
            try {
                pendingEventId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /*
       Refreshes the adapters
    */
    @Override
    public void onStart() {
        super.onStart();
        //Refresh the list ordering
        app.refreshEvents(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad is paused whenever the activity leaves the foreground and resumed in onResume.
        if (adView != null)
            adView.pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set before sending, so the screen-view hit carries that name.
        tracker.setScreenName("Image~ Main");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (adView != null)
            adView.resume();
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(MainActivity.this);
        // Not cancelable, so only the button closes the dialog.
        builder.setCancelable(false);

        // These defaults are shown if the package lookup fails.
        String versionName = "";
        int versionCode = 0;
        try {
            // The package info is looked up twice, once for each field.
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView info = new TextView(this);
        // Body is one centered TextView: the app name, the version name followed by the version
        // code in parentheses, then fixed notice and contact text.
        info.setText("\nCosasifastasera\n\n" + "ver " + versionName + " (" + versionCode + ")" +
                "\n\nCopyright (c) 2016, 2017\nMario Rossi\n\n---\n\nFacciamo del nostro meglio per darti le informazioni più accurate, ma possono cambiare senza preavviso. Si raccomanda di contattare gli organizzatori degli eventi.\n---\n\nPer la tua pubblicità sull'app:\n000 000 0000\ninfo@eventapp.example");
        info.setGravity(Gravity.CENTER);

        builder.setView(info);

        // The single button, labelled with the platform "yes" string, just cancels the dialog.
        builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Confirms quitting: "yes" finishes the activity, "no" cancels; back and outside taps are
     * ignored because the dialog is not cancelable.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);

        builder.setMessage("Confermi di voler terminare Cosasifastasera?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Called back from TabListFragment; re-sorts the lists and logs the tab index from
     * app.currentTab, e.g. "tab=2".
     */
    @Override
    public void onFragmentLoaded() {

        //Refresh the list ordering
        app.refreshEvents(false);

        //logs the tab change
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.GA_category_action))
                .setAction(getString(R.string.GA_action_change_tab))
                .setLabel("tab=" + Integer.toString(app.currentTab))
                .build());


    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one and the sliding tab strip is set
        // visible; otherwise the quit is logged and the user is asked to confirm.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.sliding_tabs);
            hsv.setVisibility(View.VISIBLE);
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.GA_category_action))
                    .setAction(getString(R.string.GA_action_quit))
                    .build());
            // The activity finishes only if the user confirms in this dialog.
            showQuitDialog();
        }
    }


}
