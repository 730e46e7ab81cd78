/*
 * Runs MainActivity against a seeded Parse Server and checks the three jobs that read it: the news
 * ticker, the banner carousel and the radio bar colour. Each test waits for the asynchronous query
 * and any image loads, then compares the screen with the seeded values and with the copies the
 * activity keeps in the appsettings preferences.
 */
package com.jalmezo.radio;

import static com.jalmezo.radio.MainActivityTest.open;
import static com.jalmezo.radio.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The jobs that read Parse, against the Parse Server that stubs/servers.sh seeds. */
@RunWith(RobolectricTestRunner.class)
public class ParseJobsTest {

    @Test
    public void tickerShowsThisAppsNews() throws Exception {
        MainActivity activity = open();
        TextView ticker = activity.findViewById(R.id.textView6);
        // The query answers after open returns, so the test waits for text to appear.
        waitFor(() -> ticker.length() > 0);
        // Each news item appears followed by a single space, the last one included.
        assertEquals("Derby tonight at eight. New shows every Monday. ", ticker.getText().toString());
        // A TextView's marquee only scrolls while the view is selected.
        assertTrue(ticker.isSelected());
        SharedPreferences settings = activity.getSharedPreferences("appsettings", 0);
        assertEquals(ticker.getText().toString(), settings.getString("newsticker", null));
    }

    @Test
    public void carouselLoadsEachBannerFromTheServer() throws Exception {
        MainActivity activity = open();
        CarouselView carousel = activity.findViewById(R.id.carouselView);
        // Both pages must exist and have drawables, because Picasso fills them only after the
        // adapter is set.
        waitFor(() -> carousel.getAdapter() != null && carousel.getChildCount() == 2
                && ((ImageView) carousel.getChildAt(0)).getDrawable() != null
                && ((ImageView) carousel.getChildAt(1)).getDrawable() != null);
        assertEquals(2, carousel.getAdapter().getCount());
        for (String url : activity.bannerURLs) {
            // Parse Server prefixes stored file names with a generated string, so only the URL's
            // shape is checked.
            assertTrue(url, url.matches("http://127\\.0\\.0\\.1:1337/parse/files/radio/\\w+_banner\\d\\.png"));
        }
        // The click-through links stay in seeded order, page by page.
        assertEquals(Arrays.asList("https://example.com/derby", "https://example.com/shows"), activity.bannerWebURLs);
    }

    @Test
    public void radioBarTakesTheSeededColour() throws Exception {
        MainActivity activity = open();
        waitFor(() -> activity.radiobar.getBackground() instanceof ColorDrawable);
        assertEquals(0xFF1565C0, ((ColorDrawable) activity.radiobar.getBackground()).getColor());
        assertEquals("#FFFFFF", activity.getSharedPreferences("appsettings", 0).getString("bgcolor", null));
    }
}
