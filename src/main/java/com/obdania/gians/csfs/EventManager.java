/*
 * Downloads an XML event feed over HTTP, keeps it in the app's external files directory and turns
 * its entries into list items for the app's tabs. startDownload runs an AsyncTask whose background
 * step saves the stream to Events-temp.xml, parses it with EventParser and, only if that yields
 * events, copies it over Events.xml; the UI step then calls loadEventsIntoAdapters, which always
 * rereads Events.xml. A failed or empty download therefore leaves the previous file in place and
 * the tabs are rebuilt from it. The adapters, dates, currentTab and store fields of the app are
 * shared state: adapter 0 collects favorites and top events, and each later adapter collects
 * events whose date matches its dates entry.
 */
package com.obdania.gians.csfs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventManager {
    /**
     * The application object supplies storage paths, strings, preferences and the adapters that
     * this class fills.
     */
    private CsfsApp app = null;

    public EventManager(CsfsApp app) {
        this.app = app;
    }

    /**
     * Copies the stream into eventsDir/fileName, creating the directory if it is missing. When
     * storage is unavailable or the directory cannot be made, nothing is written and the stream is
     * left open. A read or write error during copying is printed, not rethrown, so the caller goes
     * on to parse whatever was written.
     */
    private void saveToEventsDir(InputStream receivedStream, String fileName)
            throws IOException {

        File dir = app.getExternalFilesDir("eventsDir");
        boolean success;
        if (dir != null) {
            success = dir.exists();
            if (!success) {
                success = dir.mkdir();
            }
            if (success) {
                File file = new File(dir, fileName);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    byte buffer[] = new byte[1024];
                    while (true) {
                        int len = receivedStream.read(buffer);
                        // read blocks until at least one byte arrives or the stream ends, when it
                        // returns -1 and the loop stops.
                        if (len > 0) {
                            out.write(buffer, 0, len);
                        } else {
                            break;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    // Closes the caller's stream as well, so the caller's own close calls
                    // afterwards are repeats.
                    if (receivedStream != null) {
                        receivedStream.close();
                    }
                }
            }
        }
    }

    /**
     * Maps a category, in its plain or csfs_ form and ignoring case, to its preference key; listed
     * categories are off until the user turns them on. Bare "csfs" stays enabled. Any other
     * string, the empty one included, reads CSFS_PREFS_type_unknown, which defaults to on.
     * Example: "CSFS_Musica" matches csfs_musica and reads LiveMusic, but a plain "musica" is not
     * listed and counts as unknown, because the plain form is musica_live.
     */
    private boolean isCategoryEnabled(SharedPreferences prefs, String category) {
        boolean isEnabled = true;

        if (category.equalsIgnoreCase("animali") || category.equalsIgnoreCase("csfs_animali")) {
            isEnabled = prefs.getBoolean("Animali", false);
        } else if (category.equalsIgnoreCase("ballo") || category.equalsIgnoreCase("csfs_ballo")) {
            isEnabled = prefs.getBoolean("Ballo", false);
        } else if (category.equalsIgnoreCase("bimbi") || category.equalsIgnoreCase("csfs_bimbi")) {
            isEnabled = prefs.getBoolean("Bimbi", false);
        } else if (category.equalsIgnoreCase("cinema") || category.equalsIgnoreCase("csfs_cinema")) {
            isEnabled = prefs.getBoolean("Cinema", false);
        } else if (category.equalsIgnoreCase("cultura") || category.equalsIgnoreCase("csfs_cultura")) {
            isEnabled = prefs.getBoolean("Cultura", false);
        } else if (category.equalsIgnoreCase("mangiare_bere") || category.equalsIgnoreCase("csfs_mangiare_bere")) {
            isEnabled = prefs.getBoolean("MangiareBere", false);
        } else if (category.equalsIgnoreCase("musica_live") || category.equalsIgnoreCase("csfs_musica")) {
            isEnabled = prefs.getBoolean("LiveMusic", false);
        } else if (category.equalsIgnoreCase("natura") || category.equalsIgnoreCase("csfs_natura")) {
            isEnabled = prefs.getBoolean("Natura", false);
        } else if (category.equalsIgnoreCase("sagre") || category.equalsIgnoreCase("csfs_sagre")) {
            isEnabled = prefs.getBoolean("Sagre", false);
        } else if (category.equalsIgnoreCase("sport") || category.equalsIgnoreCase("csfs_sport")) {
            isEnabled = prefs.getBoolean("Sport", false);
        } else if (category.equalsIgnoreCase("teatro") || category.equalsIgnoreCase("csfs_teatro")) {
            isEnabled = prefs.getBoolean("Teatro", false);
        } else if (!category.equalsIgnoreCase("csfs")) {
            isEnabled = prefs.getBoolean("CSFS_PREFS_type_unknown", true);
        }

        return isEnabled;
    }

    /**
     * Copies the whole of src into dst with one transferTo call, truncating dst first. It returns
     * false if the transfer throws; errors while opening either file propagate to the caller.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        boolean result = true;
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        return result;
    }

    /**
     * Plain categories get their own icon, while bare csfs and every csfs_ variant share the
     * launcher icon. Unknown or empty categories return 0, so the item has no icon resource.
     */
    private int getCategoryIcon(String category) {
        int icon = 0;
        if (category.equalsIgnoreCase("animali")) {
            icon = R.mipmap.animali;
        }
        else if (category.equalsIgnoreCase("ballo")) {
            icon = R.mipmap.ballo;
        }
        else if (category.equalsIgnoreCase("bimbi")) {
            icon = R.mipmap.bimbi;
        }
        else if (category.equalsIgnoreCase("cinema")) {
            icon = R.mipmap.cinema;
        }
        else if (category.equalsIgnoreCase("cultura")) {
            icon = R.mipmap.cultura;
        }
        else if (category.equalsIgnoreCase("mangiare_bere")) {
            icon = R.mipmap.mangiare;
        }
        else if (category.equalsIgnoreCase("musica_live")) {
            icon = R.mipmap.musica;
        }
        else if (category.equalsIgnoreCase("natura")) {
            icon = R.mipmap.natura;
        }
        else if (category.equalsIgnoreCase("sagre")) {
            icon = R.mipmap.sagre;
        }
        else if (category.equalsIgnoreCase("sport")) {
            icon = R.mipmap.sport;
        }
        else if (category.equalsIgnoreCase("teatro")) {
            icon = R.mipmap.teatro;
        }
        else if (category.equalsIgnoreCase("csfs") || category.equalsIgnoreCase("csfs_animali") || category.equalsIgnoreCase("csfs_ballo")
                || category.equalsIgnoreCase("csfs_bimbi") || category.equalsIgnoreCase("csfs_cinema") || category.equalsIgnoreCase("csfs_cultura")
                || category.equalsIgnoreCase("csfs_mangiare_bere") || category.equalsIgnoreCase("csfs_musica") || category.equalsIgnoreCase("csfs_natura")
                || category.equalsIgnoreCase("csfs_sagre") || category.equalsIgnoreCase("csfs_sport") || category.equalsIgnoreCase("csfs_teatro")) {
            icon = R.mipmap.ic_launcher;
        }
        return icon;
    }

    /**
     * Uses the same matching as getCategoryIcon, but gives the empty string its own label,
     * separate from unknown values.
     */
    private String getCategoryLabel(String category) {
        String label;

        if (category.equalsIgnoreCase("animali")) {
            label = app.getString(R.string.TYPE_ANIMALI);
        }
        else if (category.equalsIgnoreCase("ballo")) {
            label = app.getString(R.string.TYPE_BALLO);
        }
        else if (category.equalsIgnoreCase("bimbi")) {
            label = app.getString(R.string.TYPE_BIMBI);
        }
        else if (category.equalsIgnoreCase("cinema")) {
            label = app.getString(R.string.TYPE_CINEMA);
        }
        else if (category.equalsIgnoreCase("cultura")) {
            label = app.getString(R.string.TYPE_CULTURA);
        }
        else if (category.equalsIgnoreCase("mangiare_bere")) {
            label = app.getString(R.string.TYPE_MANGIARE_BERE);
        }
        else if (category.equalsIgnoreCase("musica_live")) {
            label = app.getString(R.string.TYPE_MUSICA_LIVE);
        }
        else if (category.equalsIgnoreCase("natura")) {
            label = app.getString(R.string.TYPE_NATURA);
        }
        else if (category.equalsIgnoreCase("sagre")) {
            label = app.getString(R.string.TYPE_SAGRE);
        }
        else if (category.equalsIgnoreCase("sport")) {
            label = app.getString(R.string.TYPE_SPORT);
        }
        else if (category.equalsIgnoreCase("teatro")) {
            label = app.getString(R.string.TYPE_TEATRO);
        }
        else if (category.equalsIgnoreCase("csfs") || category.equalsIgnoreCase("csfs_animali") || category.equalsIgnoreCase("csfs_ballo")
                || category.equalsIgnoreCase("csfs_bimbi") || category.equalsIgnoreCase("csfs_cinema") || category.equalsIgnoreCase("csfs_cultura")
                || category.equalsIgnoreCase("csfs_mangiare_bere") || category.equalsIgnoreCase("csfs_musica") || category.equalsIgnoreCase("csfs_natura")
                || category.equalsIgnoreCase("csfs_sagre") || category.equalsIgnoreCase("csfs_sport") || category.equalsIgnoreCase("csfs_teatro")) {
            label = app.getString(R.string.TYPE_CSFS);
        }
        else if (category.isEmpty()) {
            label = app.getString(R.string.TYPE_EMPTY);
        }
        else {
            label = app.getString(R.string.TYPE_UNKNOWN);
        }

        return label;
    }

    /**
     * Returns the parsed events only when the new download parses to a non-empty list and has been
     * copied over Events.xml; otherwise it returns null and Events.xml is unchanged. A connection
     * failure in openUrlStream propagates as an IOException.
     */
    private List<EventDetails> downloadEvents(String addr) throws IOException {
        InputStream is = null;
        List<EventDetails> result = null;
        boolean success = false;

        // Get the XML
        is = openUrlStream(addr);

        // saveToEventsDir creates the same directory again; this check decides whether any save is
        // tried at all.
        File dir = app.getExternalFilesDir("eventsDir");
        if (dir != null) {
            success = dir.exists();
            if (!success) {
                success = dir.mkdir();
            }
            if (success) {
                try {
                    // Save into "Events-temp.xml"
                    saveToEventsDir(is, "Events-temp.xml");
                    // Closing right after saving releases the connection before the slower parse
                    // runs.
                    is.close(); // Close as soon as possible

                    // Read the temporary file
                    List<EventDetails> tempResult = readEventsFile("Events-temp.xml");

                    // This guard means an empty or unreadable download never replaces the last
                    // good Events.xml.
                    if (tempResult != null && !tempResult.isEmpty()) {
                        // Overwrite the current events file
                        File tempFile = new File(dir, "Events-temp.xml");
                        File newFile = new File(dir, "Events.xml");
                        // The file is copied, not renamed, so Events-temp.xml stays behind and is
                        // overwritten by the next download.
                        success = copyFile(tempFile, newFile);
                        if (success)
                            result = tempResult;
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
        is.close(); // Also when the directory is missing; closing again does nothing

        return result;
    }

    /**
     * Sets a 15 s limit to connect and a 10 s limit for each read. For HTTP error statuses
     * getInputStream throws an IOException, which reaches downloadEvents' caller.
     */
    private InputStream openUrlStream(String addr) throws IOException {
        URL url = new URL(addr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    /**
     * Returns null when external storage is unavailable, the file cannot be opened or an
     * IOException occurs while parsing.
     */
    private List<EventDetails> readEventsFile(String fileName) throws IOException {

        List<EventDetails> result = null;

        // The directory is not created here, so before any download this returns null.
        File dir = app.getExternalFilesDir("eventsDir");
        if (dir != null && dir.exists()) {
            File file = new File(dir, fileName);
            FileInputStream eventStream = null;

            try {
                eventStream = new FileInputStream(file);
                EventParser parser = new EventParser();
                result = parser.parse(eventStream);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (eventStream != null) {
                    eventStream.close();
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds every adapter from Events.xml, dropping events whose category is disabled. If the
     * file is missing or cannot be read it returns before clearing, so the items already shown
     * stay on screen. The headline field holds the date, the subtitle the time, the website field
     * the place and the body field the category.
     */
    public void loadEventsIntoAdapters() {
        List<EventDetails> eventList;
        try {
            eventList = readEventsFile("Events.xml");
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (eventList == null || app == null)
            return;

        // To skip events based on the user preferences
        SharedPreferences prefs = app.getSharedPreferences("CSFS_PREFS", Context.MODE_PRIVATE);

        String dateDayOut = "";
        String dateSpecialOut = "";
        EventItem newItem;

        // Clean the ListAdapters
        for (int j=0; j<app.adapters.length; j++) {
            if (app.adapters[j] != null)
                app.adapters[j].clear();
        }

        for (int i=0; i < eventList.size(); i++) {

            // Skip event if the category is NOT enabled
            if (!isCategoryEnabled(prefs, eventList.get(i).getBody())) {
                continue;
            }

            // Retrieve the date from db date
            String date = eventList.get(i).getHeadline();
            // The headline must be yyyy-MM-dd. It is reformatted twice: as an Italian weekday, day
            // and month for display, and as yyyy/MM/dd, which is compared with the tab dates.
            SimpleDateFormat dbDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
            try {
                Date myDate = dbDate.parse(date);
                SimpleDateFormat dayFormat = new SimpleDateFormat("E d MMM", Locale.ITALIAN);
                dateDayOut = dayFormat.format(myDate);
                SimpleDateFormat specialFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ITALIAN);
                dateSpecialOut = specialFormat.format(myDate);
            } catch (ParseException e) {
                Log.e(app.getString(R.string.CSFS_log_tag), "events_adapter_update java.text.ParseException id=" + eventList.get(i).getId());
                // No date of an earlier event is carried over: the event goes to no day tab.
                dateDayOut = "";
                dateSpecialOut = "";
            }
            // Build date string to display, with at most the time's first five chars (HH:mm)
            String time = eventList.get(i).getSubtitle();
            // Keeps at most HH:mm of the time, so "21:30:00" becomes "21:30" and a shorter value
            // such as "9" is kept whole. Because of the space, date1line is never empty, and a
            // non-empty location always gets the ", " prefix below.
            String date1line = dateDayOut + " " + time.substring(0, Math.min(5, time.length()));

            String location = eventList.get(i).getWebsite();
            // The regex \n removes line breaks so the location stays on the item's single line.
            location = location.replaceAll("\\n", "");
            location = location.trim();
            if (!location.isEmpty() && !date1line.isEmpty()) {
                location = ", " + location;
            }
            String date2line = date1line + location;

            // Misc info
            String contact = eventList.get(i).getTelephone();
            contact = contact.replaceAll("\\n", "");
            String mail = eventList.get(i).getEmail();
            mail = mail.replaceAll("\\n", "");
            // Separators are added only between non-empty parts. With contact C, mail M and flyer
            // F the detail is "C - M, F"; with no contact it is "M, F"; with only a flyer it is
            // "F".
            if (!mail.isEmpty() && !contact.isEmpty()) {
                mail = " - " + mail;
            }
            String detail = contact + mail;
            String flyerUrl = eventList.get(i).getFlyerUrl();
            flyerUrl = flyerUrl.replaceAll("\\n", "");
            if (!flyerUrl.isEmpty() && !detail.isEmpty()) {
                flyerUrl = ", " + flyerUrl;
            }
            detail += flyerUrl;

            String title = eventList.get(i).getThirdLine();
            // With the Debug preference set to "1", the numeric id is shown in front of the title.
            if (app.getPreference("Debug").contentEquals("1")) {
                title = eventList.get(i).getId() + " " + title;
            }

            // The raw flyer URL, telephone and email are passed again alongside the joined detail
            // text, unchanged apart from their line breaks not being removed.
            newItem = new EventItem(
                    eventList.get(i).getId(),
                    title,
                    date2line,
                    detail,
                    eventList.get(i).getDateStart(),
                    getCategoryLabel(eventList.get(i).getBody()),
                    getCategoryIcon(eventList.get(i).getBody()),
                    eventList.get(i).getTimeStart(),
                    eventList.get(i).getMapUrl(),
                    eventList.get(i).getTimeEnd(),
                    eventList.get(i).getFlyerUrl(),
                    eventList.get(i).getTelephone(),
                    eventList.get(i).getEmail(),
                    eventList.get(i).getLocationStreet(),
                    eventList.get(i).getHeadline(),
                    eventList.get(i).getSubtitle());

            if (app == null)
                return;

            // Add to the Preferiti adapter
            if (app.store.isFavorite(new EventId(eventList.get(i).getId())) ||
                    eventList.get(i).getNotes().contains("top_event")) {
                app.adapters[0].add(newItem);
            }
            // Day tabs start at index 1, and dates must run parallel to adapters and use the
            // yyyy/MM/dd form for a match.
            for (int j = 1; j < app.adapters.length; j++) {
                if (app.dates[j].equalsIgnoreCase(dateSpecialOut)) {
                    if (app.adapters[j] != null) {
                        app.adapters[j].add(newItem);
                    }
                }
            }
        }

        // If no events shows error
        if (app.adapters[app.currentTab].getCount() == 0) {
            newItem = new EventItem(
                    0,
                    "Nessun evento trovato",
                    "Puoi estendere la tua ricerca selezionando un'altra area o selezionando più categorie.\n\nControlla la connessione e ricarica la pagina.",
                    "",
                    "",
                    "",
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "");
            app.adapters[app.currentTab].add(newItem);
        }

        // Send the notify
        for (int k=0; k<app.adapters.length; k++) {
            if (app.adapters[k] != null) {
                app.adapters[k].notifyDataSetChanged();
            }
        }
    }

    // Uses AsyncTask to download the events database
    public void startDownload(String address) {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; the download runs off the main thread and the reload runs on it.
        new DownloadTask().execute(address);
    }

    private class DownloadTask extends AsyncTask<String, Void, List<EventDetails>> {
        protected List<EventDetails> downloadInBackground(String... addresses) {
            List<EventDetails> result = null;
            try {
                result = downloadEvents(addresses[0]);
                // The update time is saved only when the download replaced Events.xml.
                if (result != null && !result.isEmpty()) {
                    // At least one event was received
                    app.saveLastUpdateTime();
                }
            }
            catch (IOException e) {
                Log.e(app.getString(R.string.CSFS_log_tag), "DowloadTask Connection error");
                result = null;
            }
            return result;
        }

        /**
         * The result is not used: the tabs are always rebuilt from the file on disk, so after a
         * failed download they show the previous file again.
         */
        protected void onDownloaded(List<EventDetails> result) {
            loadEventsIntoAdapters();
        }

        /**
         * Runs on a worker thread, so network and file work stay off the main thread.
         */
        @Override
        protected List<EventDetails> doInBackground(String... strings) {
            return downloadInBackground(strings);
        }

        @Override
        protected void onPostExecute(List<EventDetails> eventDetailsList) {
            // Runs on the main thread, where the adapters can safely be changed.
            onDownloaded(eventDetailsList);
        }
    }
}
