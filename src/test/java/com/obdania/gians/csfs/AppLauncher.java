package com.obdania.gians.csfs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import feedserver.FeedServer;

/**
 * Does the host's part for the driver and the tests: starts the feed stand-in, then the app from
 * its launcher entry in the manifest, and the MainActivity that the splash screen starts. The
 * tests that extend it start so before each test.
 */
public class AppLauncher {
    protected FeedServer feed;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void launchWithFeed() throws Exception {
        feed = startFeed();
        controller = launch();
        main = controller.get();
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    static FeedServer startFeed() throws IOException {
        FeedServer feed = new FeedServer(new File("stubs/feed/data"));
        feed.useAsProxy();
        return feed;
    }

    /** AsyncTasks run on the calling thread, so their results are there once the looper idles. */
    static ActivityController<MainActivity> launch() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    /** Runs the main looper's tasks, with the frames that lay out changed views. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
