// Stand-in for Google Analytics (its hits need the maker's servers): it hands out trackers that
// log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Hits are only logged here either way. */
    public void setDryRun(boolean dryRun) {
    }
}
