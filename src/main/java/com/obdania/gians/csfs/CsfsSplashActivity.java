/*
 * Splash screen shown at launch. It logs a screen view and starts an event refresh that downloads
 * only when due. After 1.5 seconds on a background thread, it opens MainActivity and finishes.
 */
package com.obdania.gians.csfs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

public class CsfsSplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When not the task root, it relaunches its own intent and finishes this instance,
        // skipping the analytics, the refresh and the timer below.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            startActivity(intent);
            finish();
            return;
        }

        CsfsApp app = (CsfsApp) getApplication();
        app.getTracker().setScreenName("Image~ Splash");
        app.getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // false: a download happens only if isUpdateDue returns true or the events cache file is
        // missing.
        app.refreshEvents(false);

        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    super.run();
                    final int SPLASH_DISPLAY_LENGTH = 1500;
                    sleep(SPLASH_DISPLAY_LENGTH);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so MainActivity still opens if the sleep is interrupted;
                    // both calls run on the background thread.
                    Intent intent = new Intent(CsfsSplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        background.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
