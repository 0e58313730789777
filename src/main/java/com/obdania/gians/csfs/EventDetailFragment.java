/*
 * Shows one event's details and offers actions on it. newInstance copies an EventItem's fields
 * into the fragment's argument Bundle under string keys, and onCreateView and
 * onOptionsItemSelected read the same keys back, so a key renamed in one place must be renamed in
 * all three. onCreateView fills the layout, sends an analytics hit and starts FlyerLoadTask, which
 * downloads the flyer off the UI thread, saves it to one fixed file and then shows it. Tapping the
 * image opens that saved file, guarded by flyerLoaded. The menu items launch map, dialer,
 * calendar, share, browser and email intents, and each reports to the Tracker fetched in onCreate.
 */
package com.obdania.gians.csfs;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventDetailFragment extends Fragment {
    /**
     * Assigned in onCreateView and given its drawable later by FlyerLoadTask.onPostExecute, after
     * onCreateView has returned.
     */
    private ImageView flyerImage = null;
    /**
     * Full flyer address, built in onCreateView by appending the argument file name to a fixed
     * flyer folder URL, and passed to the task as its only parameter.
     */
    private String flyerUrl = null;
    /**
     * Read by the image click handler and written in onPostExecute, and both run on the UI thread.
     */
    private boolean flyerLoaded = false; // set once this event's flyer is downloaded and saved
    /**
     * Assigned in onCreate, which runs before onCreateView and the menu callbacks, so they use it
     * without a null check.
     */
    private Tracker mTracker; // Google Analytics: tracker for activity's use
    /**
     * Stores every field the screen and the menu need as fragment arguments, so they are still
     * there when the system recreates the fragment. The key "location_zone" holds the item's zone.
     * The id and image resource use putInt. Every other value is a string that onCreateView later
     * reads with replaceAll, so these EventItem getters must not return null.
     */
    public static EventDetailFragment newInstance(EventItem item) {
        EventDetailFragment f = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id", item.getId() );
        args.putString("headline", item.getHeadline() );
        args.putString("telephone", item.getTelephone() );
        args.putString("email", item.getEmail() );
        args.putString("website", item.getWebsite() );
        args.putString("location_zone", item.getZone() );
        args.putString("location_name", item.getLocationName() );
        args.putString("location_street", item.getLocationStreet() );
        args.putString("body", item.getBody() );
        args.putInt("imageResource", item.getImageResource() );
        args.putString("subtitle", item.getSubtitle() );
        args.putString("thirdline", item.getThirdLine() );
        args.putString("flyerUrl", item.getFlyerUrl() );
        args.putString("date_start", item.getDateStart());
        args.putString("time_start", item.getTimeStart());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        CsfsApp application = (CsfsApp) getActivity().getApplication();
        mTracker = application.getTracker();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hide the existing items, then inflate the event menu.
        for (int i = 0; i < menu.size(); i++){
            // The loop runs before inflate, so it reaches only the items that are already in the
            // menu. The event_menu items are added afterwards and stay visible.
            menu.getItem(i).setVisible(false);
        }
        inflater.inflate(R.menu.event_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every string below except headline and body has its newline characters stripped with
        // replaceAll before it is shown. The body instead gets a trailing newline.
        final Bundle extras = getArguments();
        final String headline = extras.getString("headline");
        final String subtitle = extras.getString("subtitle").replaceAll("\\n", "");
        final String body = extras.getString("body")+"\n";
        String telephone = extras.getString("telephone").replaceAll("\\n", "");
        String email = extras.getString("email").replaceAll("\\n","");
        String website = extras.getString("website").replaceAll("\\n","");
        String zone = extras.getString("location_zone").replaceAll("\\n","");
        String locationName = extras.getString("location_name").replaceAll("\\n","");
        String locationStreet = extras.getString("location_street").replaceAll("\\n", "");
        // Example: a flyerUrl argument of "a.png" gives the fixed flyer folder address followed by
        // "a.png".
        this.flyerUrl = "http://www.agendaeventi.example/flyers_img/" + extras.getString("flyerUrl");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_listing, container, false);
        TextView listingTitle = (TextView) v.findViewById(R.id.listing_headline);
        listingTitle.setText(headline);

        // Kept in a field so that FlyerLoadTask can set its drawable once the download finishes.
        flyerImage = (ImageView) v.findViewById(R.id.listing_image);
        flyerImage.setClickable(true);
        flyerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the file saveFlyer writes. The directory and "lastFlyer.png" must stay
                // identical in both places. The file holds the most recently downloaded flyer, so
                // it is opened only once this event's flyer has been saved there.
                if (!flyerLoaded)
                    return;
                File pictureDirectory = getActivity().getExternalFilesDir("imageDir");
                File imageFile = new File(pictureDirectory, "lastFlyer.png");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getActivity(),
                            "com.obdania.gians.csfs.provider",
                            imageFile);
                    intent.setDataAndType(uri, "image/*");
                    // Grants the receiving viewer temporary read access to the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Before API 24 the viewer receives a plain file URI built from the absolute
                    // file path.
                    uri = Uri.parse("file://" + imageFile);
                    intent.setDataAndType(uri, "image/*");
                }
                startActivity(intent);
            }
        });

        TextView subtitleView = (TextView) v.findViewById(R.id.listing_subtitle);
        subtitleView.setText(subtitle);

        TextView telephoneView = (TextView) v.findViewById(R.id.listing_telephone);
        // An empty field removes its view from the parent instead of leaving a blank row. The
        // email and website blocks below follow the same pattern.
        if (!telephone.isEmpty()) {
            telephone = "Telefono: " + telephone;
            telephoneView.setText(telephone);
        } else {
            ViewGroup parent = (ViewGroup) telephoneView.getParent();
            parent.removeView(telephoneView);
        }

        TextView emailView = (TextView) v.findViewById(R.id.listing_email);
        String emailAddress;
        if (!email.isEmpty()) {
            // The mailto link carries a fixed subject and a body in which %0D%0A is an encoded CR
            // LF. The body is a line break, a "--" line, another line break and a signature line.
            emailAddress = "<a href='mailto:" + email + "?subject=richiesta informazioni evento&body=%0D%0A--%0D%0Ainviata tramite app AgendaEventi'>Scrivi email</a>";
            // LinkMovementMethod makes the anchor tappable. Without it the link text shows but
            // does nothing when tapped.
            emailView.setMovementMethod(LinkMovementMethod.getInstance());
            // The two-argument Html.fromHtml exists only from API 24, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                emailView.setText(Html.fromHtml(emailAddress));
            } else { // If API a partire da 24
                emailView.setText(Html.fromHtml(emailAddress, Html.FROM_HTML_MODE_COMPACT));
            }
        } else {
            ViewGroup parent = (ViewGroup) emailView.getParent();
            parent.removeView(emailView);
        }

        TextView websiteView = (TextView) v.findViewById(R.id.listing_website);
        String web_link;
        if (!website.isEmpty()) {
            String htmlTagOpen  = "<a href='";
            String htmlTagClose = "'>Visita il sito</a>";
            // The website string goes into the href as it is, and "Visita il sito" is the visible
            // label.
            web_link = htmlTagOpen + website + htmlTagClose;
            websiteView.setMovementMethod(LinkMovementMethod.getInstance());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                websiteView.setText(Html.fromHtml(web_link));
            } else { // If API a partire da 24
                websiteView.setText(Html.fromHtml(web_link, Html.FROM_HTML_MODE_COMPACT));
            }
        } else {
            ViewGroup parent = (ViewGroup) websiteView.getParent();
            parent.removeView(websiteView);
        }

        TextView locationNameView = (TextView) v.findViewById(R.id.listing_location_name);
        locationNameView.setText(locationName);

        TextView locationAddressView = (TextView) v.findViewById(R.id.listing_location_address);
        // The separator is added only when both parts are present, so there is never a dangling
        // comma.
        if (!locationStreet.isEmpty() && !zone.isEmpty() ) {
            locationStreet += ", ";
        }
        // Example: street "Via Roma 1" and zone "Milano" give "Via Roma 1, Milano". With an empty
        // zone only the street shows, and with an empty street only the zone.
        String fullLocationAddress = locationStreet + zone;
        locationAddressView.setText(fullLocationAddress);

        TextView bodyView = (TextView) v.findViewById(R.id.listing_body);
        bodyView.setText(body);
        // Lets the body TextView scroll its own text when the text is taller than the view.
        bodyView.setMovementMethod(new ScrollingMovementMethod());

        // Send a google analytics event
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.GA_category_action))
                .setAction("View")
                .setLabel(headline)
                .build());
        // Started last, after flyerImage is assigned, because onPostExecute writes into it. A new
        // task starts each time the view is created. The String[] is passed as the varargs array
        // itself, which is the type the cast in doInBackground expects.
        new FlyerLoadTask().execute(new String[]{flyerUrl});
        return v;
    }


    /**
     * Asynchronous Task to fetch Flyer
     */
    private class FlyerLoadTask extends AsyncTask {

        /**
         * Making a HTTP or some other expensive call in the UI thread (main thread)
         * is not a good practice as due to this, the app start skipping frame and goes in ANR state.
         * Therefore, IO operation on separate task allows to yield CPU and executes in background.
         *
         * @param params Flyer Path
         * @return The downloaded flyer as a Drawable, or null
         */
        @Override
        protected Object doInBackground(Object[] params) {

            Drawable flyer = null;
            try {
                // The cast holds because execute receives the String[] itself as its Object array
                // rather than wrapping it. url[0] is the flyer address.
                String[] url = (String[]) params;
                // downloadDrawable catches its own exceptions and returns null, so a failure
                // reaches onPostExecute as a null result.
                flyer = downloadDrawable(url[0]);

            } catch (IOException ex) {
                Log.e("CSFS", "doInBackground Connection error");
            }
            return flyer;
        }

        /**
         * Showing the downloaded flyer, if any
         *
         * @param result result of doInBackground
         */
        @Override
        protected void onPostExecute(Object result) {

            // Runs on the UI thread. A null result leaves the layout's image unchanged and
            // flyerLoaded false, so tapping the image then opens nothing.
            if (result != null) {
                flyerImage.setImageDrawable((Drawable) result);
                // Reached only when the download and the save both finished without an exception.
                // The click handler relies on that before it opens lastFlyer.png.
                flyerLoaded = true;
            }
        }

        /**
         * String in URL form converted as inputStream and thereafter in Drawable
         * @param url URL
         * @return flyer in Drawable form, or null on failure
         */
        private Drawable downloadDrawable(String url) throws IOException {
            Drawable d = null;
            try {
                // getContent is cast to InputStream. Any other content object makes the cast
                // throw, and the catch below turns that into null.
                InputStream is = (InputStream) new URL(url).getContent();
                // createFromStream returns null for bytes it cannot decode. The getBitmap call
                // below then throws, and that also ends in the catch.
                d = Drawable.createFromStream(is, "src name");
                is.close();
                // Saving runs here on the background thread, before the drawable is returned. An
                // exception from the save also discards the drawable, so the image is shown only
                // when the save did not throw.
                saveFlyer(((BitmapDrawable) d).getBitmap());
            } catch (Exception e) {
                System.out.println("LoadFlyer Exc=" + e);
                // Every failure maps to null, which onPostExecute treats as nothing to show.
                d = null;
            }
            return d;
        }

        /**
         * Saving flyer Bitmap to storage
         * @param bitmapImage flyer in Bitmap Form
         * @return Image Path
         * @throws IOException
         */
        private String saveFlyer(Bitmap bitmapImage) throws IOException {
            // Must stay the same directory that the image click handler opens.
            File pictureDirectory = getActivity().getExternalFilesDir("imageDir");

            // mkdirs returns false and changes nothing when the directory already exists.
            pictureDirectory.mkdirs(); // this will not mess up with an already existing directory

            // One fixed file name, so each download overwrites the flyer of the previous event.
            File imageFile = new File(pictureDirectory, "lastFlyer.png");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);

                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

            } catch (Exception e) {
                // Errors while opening or writing the file are printed and not rethrown. Only an
                // exception from close in the finally block reaches downloadDrawable.
                e.printStackTrace();
            }  finally {
                if (fos != null) {
                    // Closed in finally, so the stream is released whether or not compress
                    // succeeded.
                    fos.close();
                }
            }

            // Returns the directory path, not the path of the saved file.
            return pictureDirectory.getAbsolutePath();
        }
    }


    /**
     * The annotation marks the method as targeting API 14, which the calendar branch needs. That
     * branch still checks the running version before it touches CalendarContract.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The arguments are those written by newInstance. Each case reads only the keys it needs
        // and returns true once it has handled its item.
        final Bundle extras = getArguments();
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_event_geolocalize:
                String zone = extras.getString("location_zone");
                String locationName = extras.getString("location_name");
                String locationAddress = extras.getString("location_street");
                // Gives "street, name, zone". Spaces are replaced, so "A B, C" becomes "A+B,+C",
                // and other characters such as & and # are encoded. The geo:0,0?q= form asks the
                // map app to search this text rather than go to coordinates.
                String location = locationAddress + ", " + locationName + ", "+ zone;
                location = location.replaceAll(" ", "+");
                // Uri.encode leaves '+' and ',' unencoded, so the replaced spaces and the
                // separators pass through unchanged.
                String uri = "geo:0,0?q=" + Uri.encode(location, "+,");
                Intent map = new Intent(Intent.ACTION_VIEW);
                map.setData(Uri.parse(uri));
                startActivity(map);
                // The analytics hit is sent after the map intent starts, with the location name as
                // its label.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction("Geolocalizza")
                        .setLabel(locationName)
                        .build());
                return true;
            case R.id.action_event_call:
                String phone = extras.getString("telephone");
                // Reuses the locationName declared in the geolocalize case, because all cases of
                // one switch share a single scope.
                locationName = extras.getString("location_name");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction("Chiama")
                        .setLabel(locationName) // optional
                        .build());

                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // call permission is needed.
                dialIntent.setData(Uri.parse("tel:" + phone));
                startActivity(dialIntent);
                return true;
            case R.id.action_event_favorite:
                int eventId = extras.getInt("id");
                // The cast requires the activity's Application to be a CsfsApp, whose store field
                // receives the favorite.
                CsfsApp csfs = ((CsfsApp) getActivity().getApplication());
                CharSequence text = "Evento aggiunto ai preferiti.";
                try {
                    // On IOException the toast below tells of the write error; the analytics hit
                    // is sent either way.
                    csfs.store.addFavorite(new EventId(eventId));
                    // Runs only when addFavorite did not throw.
                    csfs.refreshEvents(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    text = "ERRORE di scrittura!";
                }
                // Send a google analytics event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction(getString(R.string.GA_action_add_to_favorite))
                        .setLabel("id=" + eventId)
                        .build());
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();     //Notify user of action
                return true;

            case R.id.action_event_calendar:
                // Newlines are stripped from every field before it goes into the calendar entry.
                String title = extras.getString("headline").replaceAll("\\n", "");
                String where = extras.getString("location_name").replaceAll("\\n", "");
                String address = extras.getString("location_street").replaceAll("\\n", "");
                String city = extras.getString("location_zone").replaceAll("\\n", "");
                String date = extras.getString("date_start").replaceAll("\\n", "");
                String time = extras.getString("time_start").replaceAll("\\n", "");
                String calendarMsg = "\n--\nregistrato tramite l'app AgendaEventi";

                Intent calendarIntent;
                // CalendarContract exists from API 14; older devices take the "not supported"
                // branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Calendar beginTime = Calendar.getInstance();
                    // date_start must have the form yyyy-MM-dd and time_start the form HH:mm:ss.
                    // They are joined with one space, and the result is read in the device's
                    // default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
                    try {
                        beginTime.setTime( simpleDateFormat.parse(date + " " + time) );
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // On a parse failure the trace is printed and the item counts as handled.
                        // No calendar screen opens and no analytics hit is sent.
                        return true;
                    }

                    // ACTION_INSERT on Events.CONTENT_URI opens the calendar app's new-event
                    // screen with these fields filled in. The location joins the place name,
                    // street and zone with commas, and only a begin time is given.
                    calendarIntent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.Events.TITLE, title)
                            .putExtra(CalendarContract.Events.DESCRIPTION, calendarMsg)
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, where + ", " + address + ", " + city)
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());

                } else {
                    Toast.makeText(getActivity().getApplication(),
                        "Azione non supportata su questo apparecchio.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                startActivity(calendarIntent);
                // Send a google analytics event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction(getString(R.string.GA_action_add_to_calendar))
                        .setLabel(title)
                        .build());
                return true;

            case R.id.action_event_share:
                // Built from the int argument. It ends the event link in the shared text.
                String id = Integer.toString(extras.getInt("id")).replaceAll("\\n", "");
                title = extras.getString("headline").replaceAll("\\n", "");
                String subTitle = extras.getString("subtitle").replaceAll("\\n", "");
                String thirdLine = extras.getString("thirdline").replaceAll("\\n", "");

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                // Example: title T, subtitle S, third line L and id 7 give the lines T, S and L,
                // then a blank line, the event link ending in id=7, another blank line, "--" and
                // the signature.
                String shareBody = title + "\n" +
                        subTitle + "\n" +
                        thirdLine + "\n" +
                        "\nhttp://www.agendaeventi.example/scripts/getEvent.php?id=" + id +
                        "\n\n--\ninviato tramite app AgendaEventi";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                // createChooser shows the app picker every time, titled with the event headline.
                startActivity(Intent.createChooser(sharingIntent, title));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction("Condividi")
                        .setLabel(title)
                        .build());
                return true;

            case R.id.action_event_web:
                String website = extras.getString("website").replaceAll("\\n", "");
                // An empty website opens nothing, but the analytics hit below is still sent, with
                // an empty label.
                if (website != null && !website.isEmpty()) {
                    Intent webintent = new Intent(Intent.ACTION_VIEW);
                    webintent.setData(Uri.parse(website));
                    startActivity(webintent);
                }
                // Send a google analytics event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction("Vedi Sito")
                        .setLabel(website)
                        .build());
                return true;

            case R.id.action_event_email:
                title = extras.getString("headline").replaceAll("\\n", "");
                String email = extras.getString("email").replaceAll("\\n", "");
                // EXTRA_EMAIL takes an array of addresses, here holding just one.
                String[] addressString = {email};

                if (email != null && !email.isEmpty() ) {
                    String subject = "prenotazione " + title;
                    String body = "\n--\ninviato tramite app AgendaEventi\n\n";

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, addressString);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Invia email..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        // Assigns the text variable declared in the favorite case, which is in
                        // scope here because all switch cases share one block.
                        text = "Nessun programma email installato.";
                        Toast.makeText(getActivity(),
                                text,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Sent whether or not an email app was found and whether or not the address was
                // empty.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.GA_category_action))
                        .setAction("Invia Email")
                        .setLabel(email)
                        .build());
                return true;

            default:
                // Items this fragment does not handle go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
