// Stand-in for Google Analytics' screen view builder under the name the app calls.
package com.google.android.gms.analytics.d;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class d_2 {
    public Map<String, String> a() {
        return new HitBuilders.ScreenViewBuilder().build();
    }
}
