/*
 * Reuses MainActivityTest.open for the host setup, then runs a fixed loop of 60 rounds, each 100
 * ms of looper time and 100 ms of real sleep, about six seconds in all, with no early exit.
 * Results go to standard output. The screenshot is the decor view drawn onto an ARGB_8888 bitmap
 * the size of the window.
 */
package com.jalmezo.radio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: Robolectric is the host. It launches the app with the servers of
 * stubs/servers.sh up, runs the main looper while the queries, the timer and the artwork arrive,
 * prints what the screen shows and writes a PNG of it. Run it with `bash run.sh start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.open();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        MenuItem checked = navigation.getMenu().findItem(navigation.getSelectedItemId());
        System.out.println("Ticker: " + ((TextView) activity.findViewById(R.id.textView6)).getText());
        System.out.println("Artist: " + activity.txtArtistName.getText());
        System.out.println("Title: " + activity.txtTrackTitle.getText());
        // The carousel must have an adapter by now. If the banner query has not answered within
        // the loop, the null adapter ends the run with an exception.
        System.out.println("Carousel pages: " + activity.carouselView.getAdapter().getCount());
        System.out.println("Checked: " + checked.getTitle());

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
