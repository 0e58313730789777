// Stand-in for Fabric, which starts crash reporting kits: it logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "with " + kit.getClass().getSimpleName());
        }
    }
}
