/*
 * Exercises the play button through the real RadioManager and RadioService, with ShadowMediaPlayer
 * playing the stream that open registered. buttonImage reports which drawable resource the
 * button's background was made from, and playing returns the notification under
 * MainActivity.NOTIFICATION_ID. After each click the main looper is drained before the button, the
 * bars animation and the notification are checked.
 */
package com.jalmezo.radio;

import static com.jalmezo.radio.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static int buttonImage(MainActivity activity) {
        return shadowOf(activity.btnPlayControl.getBackground()).getCreatedFromResId();
    }

    private static Notification playing(MainActivity activity) {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(MainActivity.NOTIFICATION_ID);
    }

    @Test
    public void playButtonPlaysThenPausesTheStream() {
        MainActivity activity = open();
        assertEquals(R.drawable.play, buttonImage(activity));

        activity.btnPlayControl.performClick();
        // Idling lets the zero-delay prepare finish, so onPrepared starts playback and PLAYING
        // reaches the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.stop, buttonImage(activity));
        assertTrue(activity.barsAnimation.isRunning());
        // The notification's text is the stream URL that RadioService put there.
        assertEquals("http://127.0.0.1:8000/radio", playing(activity).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        activity.btnPlayControl.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play, buttonImage(activity));
        assertFalse(activity.barsAnimation.isRunning());
        // Pausing posts PAUSED, which cancels the notification.
        assertNull(playing(activity));
    }

    @Test
    public void failingStreamShowsNoStream() {
        // Registered before open, so setDataSource throws, and RadioService reports ERROR without
        // ever preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8000/radio"), new IOException("refused"));
        MainActivity activity = open();
        activity.btnPlayControl.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ERROR status reaches the activity as the no_stream toast, and the button stays on
        // play.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_stream), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play, buttonImage(activity));
        assertNull(playing(activity));
    }
}
