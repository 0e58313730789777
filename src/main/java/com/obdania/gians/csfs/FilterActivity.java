/*
 * Filter screen that edits the CSFS_PREFS values the event request is built from: area, radius and
 * category flags. onCreate fills the area spinner from the second column of AppConstants.areas and
 * wires the select-all and select-none boxes and the radius bar. loadPreferences then copies the
 * stored values into the views, and the area stored at that point is remembered. Saving writes
 * every view back through savePreferences, which maps the chosen display name to its first-column
 * key. If the area changed, the stored last update time is cleared so the next refresh downloads.
 * Cancel closes without writing.
 */
package com.obdania.gians.csfs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity {
    /**
     * PREF_CITY as stored when the screen opened, compared after saving to detect an area change.
     */
    private String selectedCity;
    private Tracker tracker;
    /**
     * Shows the bar's value; savePreferences parses this text, not the bar, to store Raggio.
     */
    private TextView radiusValue;

    /**
     * Needs populateCitySpinner to have run first, since the selection is row index i of
     * AppConstants.areas. A stored key that matches no row, ignoring case, or an empty one,
     * selects row 0.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);

        String point = sharedPref.getString("PREF_CITY", "");
        if (point != null && !point.isEmpty()) {
            boolean foundCity = false;
            for (int i = 0; i < AppConstants.areas.length; i++) {
                if (point.equalsIgnoreCase(AppConstants.areas[i][0])) {
                    citySpinner.setSelection(i);
                    foundCity = true;
                    break;
                }
            }
            if (!foundCity) {
                citySpinner.setSelection(0);
            }
        } else {
            citySpinner.setSelection(0);
        }

        // Raggio defaults to 0. The label is set directly because setProgress with an unchanged
        // value, such as 0 on a bar already at 0, does not call onProgressChanged.
        int defaultRadius = 0;
        int radius = sharedPref.getInt("Raggio", defaultRadius);
        radiusValue.setText(String.valueOf(radius));
        SeekBar distanceSeekBar = (SeekBar) findViewById(R.id.distanceSeekBar);
        distanceSeekBar.setProgress(radius);

        // Category boxes default to unchecked when a key is missing, while the unclassified box
        // defaults to checked; CsfsApp.onCreate stores all of them as true on the first launch.
        Boolean State = sharedPref.getBoolean("Teatro", false);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkTheatre);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Sport", false);
        checkBox = (CheckBox) findViewById(R.id.checkSport);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Ballo", false);
        checkBox = (CheckBox) findViewById(R.id.checkBallo);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Cinema", false);
        checkBox = (CheckBox) findViewById(R.id.checkCinema);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Cultura", false);
        checkBox = (CheckBox) findViewById(R.id.checkCulture);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Sagre", false);
        checkBox = (CheckBox) findViewById(R.id.checkFolk);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Bimbi", false);
        checkBox = (CheckBox) findViewById(R.id.checkChildren);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("LiveMusic", false);
        checkBox = (CheckBox) findViewById(R.id.checkLiveMusic);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Animali", false);
        checkBox = (CheckBox) findViewById(R.id.checkAnimals);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("MangiareBere", false);
        checkBox = (CheckBox) findViewById(R.id.checkEatAndDrink);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("Natura", false);
        checkBox = (CheckBox) findViewById(R.id.checkNature);
        checkBox.setChecked(State);

        State = sharedPref.getBoolean("CSFS_PREFS_type_unknown", true);
        checkBox = (CheckBox) findViewById(R.id.checkUnclassified);
        checkBox.setChecked(State);
    }

    /**
     * All values go through one editor and are written together by the single apply at the end.
     */
    private void savePreferences() {
        SharedPreferences sharedPref = getSharedPreferences("CSFS_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
        // The spinner holds display names, so the name is matched against the second column,
        // ignoring case, and the first-column key of that row is stored; an unmatched name stores
        // the first row's key.
        String city = citySpinner.getSelectedItem().toString();
        boolean foundCity = false;
        for (int i = 0; i < AppConstants.areas.length; i++) {
            if (city.equalsIgnoreCase(AppConstants.areas[i][1])) {
                editor.putString("PREF_CITY", AppConstants.areas[i][0]);
                foundCity = true;
                break;
            }
        }
        if (!foundCity)
            editor.putString("PREF_CITY", AppConstants.areas[0][0]);

        // The label only ever holds the integer set by onProgressChanged or loadPreferences, so
        // parseInt receives digits.
        editor.putInt("Raggio", Integer.parseInt(radiusValue.getText().toString()));

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkTheatre);
        editor.putBoolean("Teatro", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkSport);
        editor.putBoolean("Sport", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkChildren);
        editor.putBoolean("Bimbi", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkBallo);
        editor.putBoolean("Ballo", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkCinema);
        editor.putBoolean("Cinema", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkCulture);
        editor.putBoolean("Cultura", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkFolk);
        editor.putBoolean("Sagre", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkNature);
        editor.putBoolean("Natura", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkLiveMusic);
        editor.putBoolean("LiveMusic", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkAnimals);
        editor.putBoolean("Animali", checkBox.isChecked());
        checkBox = (CheckBox) findViewById(R.id.checkEatAndDrink);
        editor.putBoolean("MangiareBere", checkBox.isChecked());
        // The unclassified box is stored under CSFS_PREFS_type_unknown.
        checkBox = (CheckBox) findViewById(R.id.checkUnclassified);
        editor.putBoolean("CSFS_PREFS_type_unknown", checkBox.isChecked());

        editor.apply();
    }

    /**
     * Names are added in table order, so spinner position i matches AppConstants.areas[i], as
     * loadPreferences and savePreferences expect.
     */
    public void populateCitySpinner() {
        Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
        List<String> cityList = new ArrayList<String>();
        for(int i=0; i<AppConstants.areas.length; i++)
            cityList.add(AppConstants.areas[i][1]);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(dataAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_filter);
        setSupportActionBar(toolbar);

        populateCitySpinner();
        radiusValue = (TextView) findViewById(R.id.raggio_value);

        // Checkbox
        final CheckBox checkSelectAll = (CheckBox) findViewById(R.id.checkSelectAll);
        // Works as a button: any change checks all eleven category boxes, leaves the unclassified
        // box as it is, then unchecks itself. That reset calls this listener once more, which
        // re-checks the same boxes and stops, because the box is already unchecked.
        checkSelectAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkAnimals);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkBallo);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkChildren);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkCinema);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkCulture);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkEatAndDrink);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkLiveMusic);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkNature);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkFolk);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkSport);
                checkBox.setChecked(true);
                checkBox = (CheckBox) findViewById(R.id.checkTheatre);
                checkBox.setChecked(true);
                checkSelectAll.setChecked(false);
            }
        });
        final CheckBox checkSelectNothing = (CheckBox) findViewById(R.id.checkSelectNothing);
        // Mirror of select-all: any change unchecks the eleven category boxes, leaves the
        // unclassified box alone and resets itself, which runs the listener once more.
        checkSelectNothing.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkAnimals);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkBallo);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkChildren);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkCinema);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkCulture);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkEatAndDrink);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkLiveMusic);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkNature);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkFolk);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkSport);
                checkBox.setChecked(false);
                checkBox = (CheckBox) findViewById(R.id.checkTheatre);
                checkBox.setChecked(false);
                checkSelectNothing.setChecked(false);
            }
        });

        SeekBar distanceSeekBar = (SeekBar) findViewById(R.id.distanceSeekBar);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Copies every progress change, whether from the user or from setProgress, into the
            // label that savePreferences parses.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusValue.setText("" + progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs after the spinner adapter and the bar listener exist, so selection by index and the
        // label update both work.
        loadPreferences();

        // Captured before any edits, as the baseline for the change check on save.
        selectedCity = ((CsfsApp) getApplication()).getPreference("PREF_CITY");

        tracker = ((CsfsApp) getApplication()).getTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filter_menu, menu);
        return true;
    }

    /**
     * Save writes the preferences and closes, cancel closes without writing, and other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        int id = item.getItemId();
        if (id == R.id.action_filter_save) {
            savePreferences();

            // If the city has changed, reload the events.
            if (!selectedCity.contentEquals(((CsfsApp)getApplication()).getPreference("PREF_CITY")))
            {
                // The city has changed: we reload it.
                ((CsfsApp)getApplication()).setPreference("LastEventsUpdateTime", "");
                Toast.makeText(this, "Connessione in corso...", Toast.LENGTH_SHORT).show();
            }
            finish();
            ret = true;
        }
        else if (id == R.id.action_filter_cancel) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so each visit to the screen is logged as a
        // screen view.
        tracker.setScreenName("Image~ Filtra");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
