/*
 * Launches the app against the feed server, prints the toolbar title, the tab titles and every row
 * of the tab shown, then draws the window into a bitmap and writes it as a PNG. NATIVE graphics
 * mode makes the drawing produce real pixels rather than an empty image.
 */
package com.obdania.gians.csfs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import feedserver.FeedServer;

/**
 * Starts the app as Android would, against the feed stand-in, prints what the main screen shows
 * and saves it as target/main-screen.png. Run it with the README's start command; the normal
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the launch so the app's first download reaches it.
        FeedServer feed = AppLauncher.startFeed();
        MainActivity main = AppLauncher.launch().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        // The tab strip is the first child of sliding_tabs and holds one TextView per tab; any
        // other layout makes the casts fail.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
        }
        System.out.println(titles);
        CsfsApp app = (CsfsApp) main.getApplication();
        System.out.println("Rows of the tab shown (" + app.currentTab + "):");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Each row is an EventItem; its type, headline, subtitle and third line are printed
        // separated by " | ".
        for (int i = 0; i < list.getCount(); i++) {
            EventItem item = (EventItem) list.getItemAtPosition(i);
            System.out.println("  " + item.getType() + " | " + item.getHeadline() + " | "
                    + item.getSubtitle() + " | " + item.getThirdLine());
        }
        View screen = main.getWindow().getDecorView();
        // The decor view has been laid out by the launch; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there or
        // FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
        feed.stop();
    }
}
