/*
 * Checks that MainActivity falls back to empty content when Parse cannot be reached. @Config
 * replaces the application with Unreachable, which points Parse at a closed local port with no
 * retries, so every query fails quickly. The test waits until the news job has finished, then
 * checks that the ticker, banners and bar colour stayed empty and the activity kept running.
 */
package com.jalmezo.radio;

import static com.jalmezo.radio.MainActivityTest.open;
import static com.jalmezo.radio.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.parse.Parse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParseDownTest.Unreachable.class)
public class ParseDownTest {

    /** The app with Parse pointed at a port where no server listens. */
    public static class Unreachable extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            Parse.initialize(new Parse.Configuration.Builder(this).applicationId("radio")
                    .server("http://127.0.0.1:9/parse/").maxRetries(0).build());
        }
    }

    @Test
    public void screenStaysUpWhenParseIsUnreachable() throws Exception {
        MainActivity activity = open();
        // FullNewsText stays null until the news query has finished, and a failure also sets it.
        waitFor(() -> activity.FullNewsText != null);
        assertEquals("", activity.FullNewsText);
        assertEquals("", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        assertTrue(activity.bannerURLs.isEmpty());
        assertNull(activity.radiobar.getBackground());
        assertFalse(activity.isFinishing());
    }
}
