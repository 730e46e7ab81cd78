/*
 * End-to-end tests of the now-playing line against a local Icecast server. Each test sets the
 * stream title through the server's admin endpoint, runs MainActivity's timer task to read it, and
 * checks the artist and title fields and the artwork. artwork samples pixel (5,5) of the shown
 * bitmap, so each expected colour tells which image was loaded. NATIVE graphics mode is what gives
 * real pixel data. openAfterFirstTitle waits for the first title's artwork, so later titles start
 * from a settled screen.
 */
package com.jalmezo.radio;

import static com.jalmezo.radio.MainActivityTest.open;
import static com.jalmezo.radio.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Titles set on Icecast, read by the timer task, with artwork from the iTunes stand-in or Parse. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest {

    /**
     * The sample-pixel colour when no artwork was found for a title.
     */
    private static final int NO_ARTWORK = 0xFF9E9E9E;

    /** Sets the stream's title through Icecast's admin API and waits until it is sent. */
    private static void setTitle(String title) throws Exception {
        HttpURLConnection admin = (HttpURLConnection) new URL("http://127.0.0.1:8000/admin/metadata?mount=/radio&mode=updinfo&song="
                + URLEncoder.encode(title, StandardCharsets.UTF_8).replace("+", "%20")).openConnection();
        // The admin endpoint requires HTTP basic authentication.
        admin.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:radio-admin".getBytes()));
        assertEquals(200, admin.getResponseCode());
        // The half-second pause gives the server time to put the new title into the stream before
        // the task reads it.
        Thread.sleep(500);
    }

    /** Sets the stream's title, then runs the app's timer task. */
    private static void play(MainActivity activity, String title) throws Exception {
        setTitle(title);
        // The task runs directly on the test thread instead of through the timer, so the text
        // fields are set when play returns.
        activity.new MyTimerTask().run();
    }

    private static int artwork(MainActivity activity) {
        Drawable drawable = activity.artistPhoto.getDrawable();
        // Gives 0 when no bitmap is shown, which matches none of the expected colours.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5) : 0;
    }

    private static MainActivity openAfterFirstTitle() throws Exception {
        setTitle("The Harbour Lights - Northern Sky");
        MainActivity activity = open();
        waitFor(() -> artwork(activity) == 0xFF1A237E);
        return activity;
    }

    @Test
    public void artistAndTitleWithITunesArtwork() throws Exception {
        MainActivity activity = openAfterFirstTitle();
        play(activity, "Velvet Morning - Golden Hour");
        assertEquals("Velvet Morning", activity.txtArtistName.getText().toString());
        assertEquals("Golden Hour", activity.txtTrackTitle.getText().toString());
        // The artwork URL comes from a background search, so it is polled rather than asserted at
        // once.
        waitFor(() -> "https://itunes.apple.com/image/102/300x300bb.jpg".equals(activity.strArtworkURL));
        waitFor(() -> artwork(activity) == 0xFFAD1457);

        // Hyphens without spaces around them do not split the title: only the spaced separator
        // does.
        play(activity, "Nobody-Known - No-Such Song");
        assertEquals("Nobody-Known", activity.txtArtistName.getText().toString());
        assertEquals("No-Such Song", activity.txtTrackTitle.getText().toString());
        // The search runs off the UI thread, so the artwork changes only after the main looper runs.
        assertEquals(0xFFAD1457, artwork(activity));
        waitFor(() -> artwork(activity) == NO_ARTWORK);
    }

    @Test
    public void showTitleShowsTheShowOtherTitlesStandAlone() throws Exception {
        MainActivity activity = openAfterFirstTitle();
        // The show list must have loaded (two entries) before a title can be recognised as a show.
        waitFor(() -> activity.showStreamTitle.size() == 2);
        play(activity, "Morning Show");
        // A title that matches a show is displayed as the show's name and description instead of
        // artist and track.
        assertEquals("The Morning Show", activity.txtArtistName.getText().toString());
        assertEquals("News and music until ten", activity.txtTrackTitle.getText().toString());
        waitFor(() -> artwork(activity) == 0xFF00897B);

        play(activity, "Station Jingle");
        assertEquals("Station Jingle", activity.txtArtistName.getText().toString());
        // A title with no separator and no matching show fills only the artist field, and the
        // artwork is cleared without waiting.
        assertEquals("", activity.txtTrackTitle.getText().toString());
        assertEquals(NO_ARTWORK, artwork(activity));
    }
}
