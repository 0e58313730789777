// Stand-in for Google Mobile Ads (no served package offers it, and ads need the maker's servers):
// it only logs what the app gives it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
