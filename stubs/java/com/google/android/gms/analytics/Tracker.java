// Stand-in for Google Analytics' tracker: each hit is logged under the tag "Tracker", with the
// screen name last set.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "screen=" + screenName + " " + hit);
    }
}
