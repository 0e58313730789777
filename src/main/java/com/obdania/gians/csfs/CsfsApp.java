/*
 * Holds app-wide state: eight event list adapters, an eight-entry date window, the favorites store
 * and a lazily built analytics tracker. On the first launch, onCreate writes a default area, the
 * category flags and a random device id into the CSFS_PREFS preferences. It then seeds every
 * adapter with one info item and fills the dates. refreshEvents recomputes the dates and decides
 * whether to download, then always asks EventManager to load events into the adapters. It
 * downloads when forced, when the stored update time is missing, unparsable or at least 60 minutes
 * old, or when no Events.xml is cached; the request URL is built from the preferences and the
 * dates. saveLastUpdateTime writes the timestamp that isUpdateDue reads, and FilterActivity clears
 * that value to force a download after an area change.
 */
package com.obdania.gians.csfs;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.fabric.sdk.android.Fabric;

public class CsfsApp extends Application
{
    /**
     * Created on the first getTracker call and reused after that.
     */
    private Tracker tracker;

    /**
     * Eight adapters built in onCreate, the same count as dates; each starts with only the
     * placeholder item from createInfoEvents.
     */
    public EventListAdapter[] adapters;
    /**
     * Eight yyyy/MM/dd strings refilled by updateDateRange; buildRequestUrl sends entries 1 and 7
     * as the start and end of the range.
     */
    public String dates[];
    public int currentTab = 0;
    public FavoritesStore store = null;

    /**
     * Builds a new one-element list on each call, holding a placeholder EventItem with id 0 and
     * the help text, so no two adapters share a list.
     */
    private List<Object> createInfoEvents(){
        List<Object> newObjects = new ArrayList<>();

        EventItem ei = new EventItem(0, "RITARDO DI CONNESSIONE", "", "Attendi qualche secondo. Poi fai reload.", "Qui leggerai la descrizione dell'evento che hai selezionato.\n\nEventora è una piattaforma per trovare eventi secondo i tuoi interessi, nell'area di tua scelta. L'app funziona sia su smartphone che su tablet, è gratuita e occupa poco spazio.\nNon c`è bisogno di fare il login, puoi cominciare subito a cercare eventi.\nEcco le principali funzionalità:\n\nORDINE CRONOLOGICO\nVedi gli eventi ordinati per data in ordine crescente. Scorri la lista per trovare quello che più ti soddisfa.\n\nFILTRA EVENTI\nVisualizza solo gli eventi che ti interessano. Clicca sull'icona dei filtri e spunta le categorie che ti piacciono. Puoi sempre rientrare nel menu e cambiare la tua scelta in ogni momento.\n\nSCEGLI L'AREA DI INTERESSE\nScegli l'area di tuo interesse. Clicca sull'icona dei filtri e seleziona l'area. Ricordati di salvare la tua scelta.\n\nPROPONI I TUOI EVENTI\nNon trovi un evento interessante? Fai il primo passo… proponi TU un nuovo evento! Clicca sull'icona con il segno +, lascia i tuoi dati e sarai ricontattato da un nostro incaricato.\n\nCONTATTA L'ORGANIZZATORE\nContatta l'organizzatore dell'evento con un solo click: telefona, invia email o visita il sito internet per avere maggiori informazioni o prenotare.\n\nI tuoi commenti e suggerimenti ci interessano: invia commenti e suggerimenti via email a: info@eventora.example\n\nNB: La piattaforma è in costante sviluppo.", "INFO", R.mipmap.ic_launcher, "0000000000", "info@eventora.example", "http://eventora.example", "", "", "", "", "", "");
        newObjects.add(ei);
        return newObjects;
    }

    /**
     * Returns an empty string when the key is absent, so callers test isEmpty rather than null.
     */
    public String getPreference(String preferenceName){
        SharedPreferences sharedPref = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        return sharedPref.getString(preferenceName, "");
    }

    /**
     * The yyyy-MM-dd HH:mm:ss pattern must match the one isUpdateDue parses, or every parse fails
     * and each refresh downloads; commit writes synchronously before returning.
     */
    public void saveLastUpdateTime()
    {
        SharedPreferences sharedPref = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
        editor.putString("LastEventsUpdateTime", timestampFormat.format(currentTime));
        editor.commit();
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * following getPreference already sees the new value.
     */
    public void setPreference(String key, String value){
        SharedPreferences prefs = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Picks the effective day and fills dates: before AppConstants.dayChangeHour the previous day
     * still counts as current.
     */
    private void updateDateRange()
    {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat HH = new SimpleDateFormat("HH", Locale.ITALIAN);
        // Formatting with HH yields the hour of day, 0 to 23, in the device time zone.
        int currentHour = Integer.parseInt(HH.format(currentTime));
        Calendar cal = Calendar.getInstance();
        if (currentHour < AppConstants.dayChangeHour) {
            cal.add(Calendar.DATE, -1);
            currentTime = cal.getTime();
        }

        SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy/MM/dd", Locale.ITALIAN);

        String todayDate = dateformatYYYYMMDD.format(currentTime);
        dates[0] = todayDate;

        // cal is not advanced before the first pass, so dates[1] repeats dates[0]; with an
        // effective day D, dates[1] is D and dates[7] is D plus six days.
        for (int i = 1; i < dates.length; i++) {
            String dateString = dateformatYYYYMMDD.format(cal.getTime());
            dates[i] = dateString;
            cal.add(Calendar.DATE, 1);
        }
    }

    /**
     * Builds the event query from the version info, the date range, the area, the enabled
     * categories, the device id and the current time. It then appends a token computed over that
     * text, followed by the optional user and debug values.
     */
    private String buildRequestUrl(CsfsApp app)
    {

        String url = "";
        SharedPreferences sharedPref = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);

        String csfsversionName = "";
        String csfsversionCode = "";

        try {
            // Spaces in the version name become '+' so the name stays one query value; if the
            // package lookup fails, ver and build are sent empty.
            csfsversionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            csfsversionName = csfsversionName.replace(" ", "+");
            csfsversionCode = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        url = url + "validated=1";
        url = url + "&ServerDoNotFilterType=1";
        url = url + "&OS=And"; //OS
        url = url + "&ver=" + csfsversionName; //VERSION NAME
        url = url + "&build=" + csfsversionCode; //VERSION CODE
        url = url + "&date_start=" + dates[1]; //FILTER DATE
        url = url + "&date_end=" + dates[7]; //FILTER DATE


        //AREA
        String area = sharedPref.getString("PREF_CITY", "");
        // A stored area is sent only if it matches some row's first column, ignoring case, and it
        // is sent as stored; otherwise the first row's key is used.
        String areaToSend = AppConstants.areas[0][0];
        if (area != null && !area.isEmpty()) {
            boolean foundCity = false;
            for (int i = 0; i < AppConstants.areas.length; i++) {
                if (area.equalsIgnoreCase(AppConstants.areas[i][0])) {
                    foundCity = true;
                    break;
                }
            }
            if (foundCity)
                areaToSend = area;
        }

        url = url + "&area=" + areaToSend;

        //TYPE
        Boolean State = sharedPref.getBoolean("Animali", false);
        if (State) {
            url = url + "&ani";
        }
        State = sharedPref.getBoolean("Ballo", false);
        if (State) {
            url = url + "&bal";
        }
        State = sharedPref.getBoolean("Bimbi", false);
        if (State) {
            url = url + "&bim";
        }
        State = sharedPref.getBoolean("Cinema", false);
        if (State) {
            url = url + "&cin";
        }
        State = sharedPref.getBoolean("Cultura", false);
        if (State) {
            url = url + "&cul";
        }
        State = sharedPref.getBoolean("MangiareBere", false);
        if (State) {
            url = url + "&man";
        }
        State = sharedPref.getBoolean("LiveMusic", false);
        if (State) {
            url = url + "&mus";
        }
        State = sharedPref.getBoolean("Natura", false);
        if (State) {
            url = url + "&nat";
        }
        State = sharedPref.getBoolean("Sagre", false);
        if (State) {
            url = url + "&sag";
        }
        State = sharedPref.getBoolean("Sport", false);
        if (State) {
            url = url + "&spo";
        }
        State = sharedPref.getBoolean("Teatro", false);
        if (State) {
            url = url + "&tea";
        }

        //DEVICE ID
        String uuid = sharedPref.getString("CSFS_PREFS_UUID", "");
        url = url + "&deviceid=" + uuid;

        //TIMESTAMP
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        // Includes milliseconds and the zone offset, so two requests built within the same second
        // still differ.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSSZ", Locale.ITALIAN);
        String currentTime = timeFormat.format(now);

        url = url + "&time=" + currentTime;

        //TOKEN
        try {
            // The token covers everything appended so far, device id and time included; user and
            // debug are appended after it. If hashing throws, the request goes out without a
            // token.
            String res = Sha1Util.sha1Hex(url);
            url = url + "&token=" + res;
        }
        catch(Exception ex) {
        }

        //USER
        String user = app.getPreference("User");
        if (!user.isEmpty())
            url = url + "&user=" + user;

        //DEBUG
        String DEBUG = "";
        // debug is added only when the Debug preference is non-empty.
        if (!app.getPreference("Debug").isEmpty())
            DEBUG = app.getPreference("Debug");
        if (!DEBUG.isEmpty())
            url = url + "&debug=" + DEBUG;

        String str_url = "http://www.eventora.example/csfs-prod/csfs-scripts/getXml2.php?" + url;

        return str_url;
    }

    /**
     * Refreshes the date window, downloads when needed, then loads events into the adapters.
     */
    public void refreshEvents(boolean forceUpdate){
        // dates must be current before buildRequestUrl reads dates[1] and dates[7].
        updateDateRange();

        CsfsApp app = (CsfsApp) getApplicationContext();

        EventManager manager = new EventManager(app);
        boolean aDayHasElapsed = app.isUpdateDue();

        // A download starts when forced, when isUpdateDue returns true, or when eventsDir in the
        // app's external files area has no Events.xml.
        if ((forceUpdate == true) || (aDayHasElapsed == true) || (app.cacheFileExists("eventsDir", "Events.xml") == false)) {
            String url = buildRequestUrl(app);
            manager.startDownload(url);
        }

        // Runs whether or not a download was started.
        manager.loadEventsIntoAdapters();
    }

    /**
     * Due unless a parsable last update time exists and fewer than 60 whole minutes have passed.
     * Example: saved 10:00 and now 10:59 gives 59, so not due; at 11:00 it gives 60, so due. A
     * missing value or a parse error gives due. A saved time later than now gives a negative
     * difference, which is not due.
     */
    public boolean isUpdateDue() {
        boolean updateDue = true;
        SharedPreferences sharedPref = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        String lastUpdateDateString = sharedPref.getString("LastEventsUpdateTime", "");
        boolean performUpdate = true;

        if (lastUpdateDateString != null && !lastUpdateDateString.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
            try {
                cal.setTime(timestampFormat.parse(lastUpdateDateString));
            } catch (ParseException e) {
                e.printStackTrace();
                return updateDue;
            }

            Calendar currentDateForCalendar = Calendar.getInstance();

            long diff = currentDateForCalendar.getTimeInMillis() - cal.getTimeInMillis();
            // Integer division truncates, so 59 minutes 59 seconds counts as 59.
            long minutesBetween = diff / (1000 * 60);

            if (minutesBetween < 60)
                performUpdate = false;
            else
                performUpdate = true;
        }

        if (performUpdate == true)
            updateDue = true;
        else
            updateDue = false;

        return updateDue;
    }

    /**
     * Checks for filename inside the app-specific external files directory named dir.
     */
    public boolean cacheFileExists(String dir, String filename){
        File dirFile = getExternalFilesDir(dir);
        File file = new File(dirFile, filename);
        return file.exists();
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        // synchronized, so concurrent first calls create only one tracker; dry run is off, so hits
        // are really sent.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
            analytics.setDryRun(false);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        // Runs once per process before any activity, so the preferences, adapters, dates and store
        // exist for every screen.
        super.onCreate();

        // Look for the point location. If we do not have it, we initialize it with the first city in the list.
        SharedPreferences prefs = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        String point = prefs.getString("PREF_CITY", "");
        // An empty PREF_CITY marks the first launch: the area becomes the first table row, and all
        // eleven categories plus the unclassified flag are enabled.
        if (point == null || point.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PREF_CITY", AppConstants.areas[0][0]);
            editor.putBoolean("Animali", true);
            editor.putBoolean("Ballo", true);
            editor.putBoolean("Bimbi", true);
            editor.putBoolean("Cinema", true);
            editor.putBoolean("Cultura", true);
            editor.putBoolean("MangiareBere", true);
            editor.putBoolean("LiveMusic", true);
            editor.putBoolean("Natura", true);
            editor.putBoolean("Sagre", true);
            editor.putBoolean("Sport", true);
            editor.putBoolean("Teatro", true);
            editor.putBoolean("CSFS_PREFS_type_unknown", true);
            editor.commit();
        }

        // Look for the device unique key. If we do not have it, we generate it.
        String uuid = prefs.getString("CSFS_PREFS_UUID", "");
        // Generated once and kept across launches; buildRequestUrl sends it as deviceid, inside
        // the hashed text.
        if (uuid == null || uuid.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            String randomUUID = UUID.randomUUID().toString();
            editor.putString("CSFS_PREFS_UUID", randomUUID);
            editor.commit();
        }

        // Look for the user.
        String user = getPreference("User");

        Fabric.with(this, new Crashlytics());

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // Each adapter gets its own placeholder list, so the screens show the info item until
        // events are loaded.
        adapters = new EventListAdapter[8];
        for (int i=0; i<adapters.length; ++i) {
            adapters[i] = new EventListAdapter(getApplicationContext(), R.layout.item, createInfoEvents());
        }

        // dates must be allocated before updateDateRange, which writes into it by index.
        dates = new String[8];
        updateDateRange();

        // Load favorites
        store = new FavoritesStore((CsfsApp) getApplicationContext());
        // Errors while loading favorites are printed and ignored; store is still assigned.
        try {
            store.loadFavorites();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
