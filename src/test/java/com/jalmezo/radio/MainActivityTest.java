/*
 * Robolectric tests for the launcher screen, plus the helpers open and waitFor, which the other
 * test classes import. open supplies what a device would: Picasso's content provider, a bound
 * RadioService, and a known stream in ShadowMediaPlayer. It then runs the activity through its
 * lifecycle and drains the main looper. waitFor advances both looper time and real time, because
 * replies from local servers arrive on other threads.
 */
package com.jalmezo.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmezo.player.RadioService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the app's launcher activity, after the host's part: Picasso's provider, the
     * bound player service and the stream as MediaPlayer's shadow knows it.
     */
    static MainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates Picasso's provider under the authority built from the app's package, so Picasso
        // has a context to load images with.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalmezo.radio.com.squareup.picasso");
        // Robolectric performs no real service binding. This makes bindService for RadioService
        // hand back this binder, so RadioManager's connection receives a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                Robolectric.setupService(RadioService.class).onBind(null));
        // ShadowMediaPlayer only prepares sources it has been told about. This registers the
        // stream URL with a 3,600,000 ms (one hour) duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.stream_url)),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, postCreate, resume and visible in order, so views and
        // bindings exist when open returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs tasks posted during setup, such as the service connection callback.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing looper time by 100 ms so delayed posts run and then
        // sleeping 100 ms of real time so background threads can finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Checks once more after the loop, so a condition that never held fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void radioScreenOpens() {
        MainActivity activity = open();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_radio).isChecked());
        // The activity asks the window to keep the screen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // At launch the activity asks for a battery-optimisation exemption for its own package, so
        // that request is the first activity started.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.jalmezo.radio", request.getDataString());
    }

    @Test
    public void navigationOpensEachSection() {
        MainActivity activity = open();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Discards the launch-time battery request, so each later call returns the intent of the
        // section just selected.
        shadowOf(activity).getNextStartedActivity();
        int[] items = {R.id.navigation_videos, R.id.navigation_chatroom, R.id.navigation_podcasts, R.id.navigation_contactus};
        Class<?>[] sections = {Video.class, Chatroom.class, Podcasts.class, ContactActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(sections[i].getName(), started.getComponent().getClassName());
            // Reorder-to-front brings an already open section forward instead of stacking a second
            // copy.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
        navigation.setSelectedItemId(R.id.navigation_radio);
        // Selecting the radio item starts nothing, since that is the current screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bitmapBytesRoundTrip() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Encodes the bitmap to bytes and decodes it again, then checks size and a pixel survived
        // the round trip.
        Bitmap back = MainActivity.getImage(MainActivity.getBytes(bitmap));
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.RED, back.getPixel(1, 1));
    }
}
