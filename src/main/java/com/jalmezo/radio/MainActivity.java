/*
 * Runs the main radio screen. It plays one fixed stream through RadioManager, shows the current
 * artist and track with artwork, and fills a news ticker, banner carousel and bar colour from
 * Parse queries filtered by the app name. A daemon Timer reads the stream's ICY title every ten
 * seconds and passes it on the UI thread to onMetaDataReceived. That method either splits the
 * title and starts an iTunes artwork search on a new thread, or matches it against the show lists
 * loaded by getShows. Playback status strings arrive over EventBus between onStart and onStop and
 * drive the play button and bars animation through showPlaying.
 */
package com.jalmezo.radio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import be.ceau.itunesapi.Search;
import be.ceau.itunesapi.request.search.Media;
import be.ceau.itunesapi.response.Result;

import com.jalmezo.player.RadioManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    private int _Track_Id = 0;
    /**
     * Latest stream title, written by the timer thread in MyTimerTask and read by the UI runnable
     * posted in updateMetaView.
     */
    String title_artist;
    /**
     * Id of the playback notification, cancelled in onDestroy.
     */
    static final int NOTIFICATION_ID = 1;
    protected BottomNavigationView navigationView;
    /**
     * Carousel image URLs, index-aligned with bannerWebURLs; getBannerURLS fills both lists in the
     * same loop.
     */
    public ArrayList<String> bannerURLs;
    public ArrayList<String> bannerWebURLs;
    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
    private MediaControllerCompat.TransportControls transportControls;
    private MediaSessionCompat mediaSession;
    /**
     * Each callback only defers to the default behaviour, so the session built in initializeUI
     * adds no handling of its own for play, pause or stop.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };
    MetadataTask metadataTask;
    Image tempImage;

    CarouselView carouselView;

    public ArrayList<String> mylist;
    public String metaSTR;
    public String metaSTR2;
    public String metaForITunes;
    String FullNewsText;
    /**
     * Artwork URL of the latest iTunes result, kept in a field so the UI runnable in
     * getiTunesAlbumArtwork can read it.
     */
    String strArtworkURL;
    public String albumArtUrl;
    /**
     * Last artist, or whole unsplit title, that triggered a lookup; a repeat equal to it returns
     * early in both getiTunesAlbumArtwork and onMetaDataReceived.
     */
    String tmpArtist;

    /**
     * Four index-aligned lists built row by row in getShows: a raw stream title at index i maps to
     * the display title, info text and artwork URL at the same index in the other three.
     */
    public ArrayList<String> showStreamTitle;
    public ArrayList<String> showNewStreamTitle;
    public ArrayList<String> showNewStreamInfo;
    public ArrayList<String> showNewStreamArtwork;
    String urlss;
    SharedPreferences sharedPref;

    AnimationDrawable barsAnimation;

    RadioManager radioManager;

    ImageView artistPhoto;

    /**
     * Metadata reader for the stream, created in initializeUI before the timer that polls it is
     * scheduled.
     */
    IcyStreamMeta streamMeta;

    //UI Elements
    private TextView mTextMessage;
    ImageButton btnPlayControl;
    ImageView barsViews;

    ImageView radiobar;
    TextView txtArtistName;
    TextView txtTrackTitle;
    ImageView playerBackground;
    ImageView topBanner;
    /**
     * Stream address, read from the stream_url string resource in initializeUI.
     */
    String StreamURLfinal;
    /**
     * Handles bottom bar taps by opening the matching screen; returning true marks the tapped item
     * as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The radio item is this screen, so the tap is reported as handled without starting
            // anything.
            switch (item.getItemId()) {
                case R.id.navigation_radio:
                    return true;
                case R.id.navigation_videos:

                    Intent video = new Intent(MainActivity.this, Video.class);
                    // REORDER_TO_FRONT brings an existing instance of the screen forward instead
                    // of stacking a new one; the other items below do the same.
                    video.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(video);
                    return true;
                case R.id.navigation_chatroom:
                    Intent chatroom = new Intent(MainActivity.this, Chatroom.class);
                    chatroom.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(chatroom);
                    return true;
                case R.id.navigation_podcasts:
                    Intent podcast = new Intent(MainActivity.this, Podcasts.class);
                    podcast.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(podcast);
                    return true;
                case R.id.navigation_contactus:
                    Intent contactus = new Intent(MainActivity.this, ContactActivity.class);
                    contactus.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(contactus);
                    return true;
            }
            // Unknown ids return false, so the tapped item is not shown as selected.
            return false;
        }
    };

    /**
     * The carousel calls this for each page index below the count set in updateBanners, and
     * Picasso loads the matching banner URL asynchronously into that page's view.
     */
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {

            Picasso.get().load(bannerURLs.get(position)).into(imageView);
            imageView.setAdjustViewBounds(true);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Portrait only, and the screen stays on while this window is showing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Allows blocking network calls on the main thread without StrictMode throwing.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mTextMessage = findViewById(R.id.message);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.disableShiftMode(findViewById(R.id.navigation));
        Menu menu = navigation.getMenu();
        // Item 0 is the radio entry; it is checked so the bar reflects this screen.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);
        // Created before initializeUI, because the play button wired there calls into it.
        radioManager = RadioManager.with(this);

        // The views are looked up here before the banner and news queries below, whose callbacks
        // write to them.
        initializeUI();

        getBannerURLS();
        getNews();
        // May open a system dialog over this screen each time it is created.
        checkOptimization();

    }

    /**
     * Loads the News rows for this app's name and joins each row's TickerText with a trailing
     * space, so rows A and B give "A B ". The result is stored in preferences under newsticker and
     * shown in the ticker view.
     */
    public void getNews() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(
                "News");
        query.whereEqualTo("AppName", "Bardi Sports");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // Reset on every callback, so a repeated query replaces the ticker text rather
                // than extending it.
                FullNewsText = "";
                if (e == null) {
                    Log.d("log",
                            "Retrieved " + objects.size() + " records");


                    for (int i = 0; i < objects.size(); i++) {

                        String record = objects.get(i).getString("TickerText");


                        FullNewsText = FullNewsText + record + " ";
                    }

                    // Java's default \p{Print} is the POSIX ASCII printable class, so only
                    // printable ASCII characters remain.
                    FullNewsText = FullNewsText.replaceAll("[^\\p{Print}]", "");
                    Log.v("news", FullNewsText);

                    SharedPreferences settings = getApplicationContext().getSharedPreferences("appsettings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("newsticker", FullNewsText);
                    editor.apply();

                    // apply updates the in-memory preferences before returning, so this read
                    // returns the text just stored.
                    String restoredText = settings.getString("newsticker", "Example Radio!");
                    TextView txtTick = findViewById(R.id.textView6);
                    txtTick.setText(restoredText);
                    // Selecting the view is what starts marquee scrolling when its layout sets
                    // ellipsize to marquee.
                    txtTick.setSelected(true);

                } else {
                    Log.d("log", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the AppSettings row for this app's name, stores its background and bar colour strings
     * in preferences, and tints radiobar with the bar colour.
     */
    public void getAppSettings() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(
                "AppSettings");
        query.whereEqualTo("AppName", "Bardi Sports");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d("log",
                            "Retrieved " + objects.size() + " records");

                    // Only the first matching row is used.
                    ParseObject record = objects.get(0);

                    String radiobarcolor = record.getString("RadioBarColor");
                    String bgcolor = record.getString("BGColor");


                    SharedPreferences settings = getApplicationContext().getSharedPreferences("appsettings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("bgcolor", bgcolor);
                    editor.putString("radiobarcolor", radiobarcolor);
                    editor.apply();

                    // The colour string is parsed by Color.parseColor in forms such as #RRGGBB;
                    // white is the default when the key is absent.
                    String restoredradiobar = settings.getString("radiobarcolor", "#FFFFFF");
                    radiobar.setBackgroundColor(Color.parseColor(restoredradiobar));
                    radiobar.setColorFilter(Color.parseColor(restoredradiobar));

                } else {
                    Log.d("log", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * On API 23 (M) and above, if this package is not exempt from battery optimization, it opens
     * the system request to exempt it, addressed by a package: URI.
     */
    public void checkOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent intent = new Intent();
            String packageName = this.getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }


    /**
     * Called by the play button; hands the fixed stream URL to RadioManager.playOrPause.
     */
    public void checkRadioStreaming() {
        Log.v("streamURL:", StreamURLfinal);
        radioManager.playOrPause(StreamURLfinal);
    }

    /**
     * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality argument of 0 is ignored.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    // Convert from byte array to bitmap
    public static Bitmap getImage(byte[] image) {
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    // add for event bus
    @Override
    protected void onStart() {

        super.onStart();
        // EventBus throws if the same subscriber registers twice, so this call must stay paired
        // with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero animation resources suppress the transition for this screen change.
        overridePendingTransition(0, 0);

        // Releases the artwork view's background bitmap each time the screen is paused.
        unbindDrawables(findViewById(R.id.artworkImgView));
        System.gc();
    }


    /**
     * Recycles a BitmapDrawable background and clears its callback; a ViewGroup without a
     * background is walked child by child and then emptied. Any exception, such as a
     * ClassCastException from a background that is not a BitmapDrawable, is printed and ends the
     * walk.
     */
    static void unbindDrawables(View view) {
        try {
            System.out.println("UNBINDING" + view);
            if (view.getBackground() != null) {
                ((BitmapDrawable) view.getBackground()).getBitmap().recycle();
                view.getBackground().setCallback(null);
                view = null;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Binds the player each time the screen returns; onDestroy unbinds it.
        radioManager.bind();
        overridePendingTransition(0, 0);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Re-checking item 0 keeps the bar on the radio entry after returning from another tab.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        Menu menu = navigation.getMenu();
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);


        try {
            // The button is set from the current state on return, since EventBus status events are
            // not received while the screen is stopped.
            if (RadioManager.with(this).isPlaying()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnPlayControl.setBackgroundResource(R.drawable.stop);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnPlayControl.setBackgroundResource(R.drawable.play);
                    }
                });
            }
        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls cancel the same notification.
        NotificationManagerCompat.from(this.getApplicationContext()).cancel(NOTIFICATION_ID);

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(NOTIFICATION_ID);

        // Releases the player binding made in onResume.
        radioManager.unbind();
    }

    /**
     * Timer body, run on the Timer's own thread every ten seconds. It refreshes the metadata,
     * reads the title and hands non-empty titles to the UI thread. A failed refresh is printed,
     * and the title is still read afterwards.
     */
    class MyTimerTask extends TimerTask {
        public void run() {

            try {
                streamMeta.refreshMeta();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                title_artist = streamMeta.getStreamTitle();
                Log.i("ARTIST TITLE", title_artist);

                if (title_artist.length() > 0) {
                    updateMetaView();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Downloads and decodes an image synchronously on the calling thread. It returns null on any
     * IOException, and decodeStream returns null for data that is not an image. The finally block
     * closes the stream and releases the connection even if decoding fails.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces both banner lists with empty ones before querying, fills them in the callback, and
     * then refreshes the carousel on the UI thread.
     */
    public void getBannerURLS() {
        bannerURLs = null;
        bannerWebURLs = null;
        bannerURLs = new ArrayList<>();
        bannerWebURLs = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(
                "Banners");
        query.whereEqualTo("AppName", "Bardi Sports");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d("log",
                            "Retrieved " + objects.size() + " records");
                    for (int i = 0; i < objects.size(); i++) {

                        ParseObject record = objects.get(i);
                        // BannerImage holds a ParseFile whose URL Picasso later loads; AdvertURL
                        // goes to the same index in bannerWebURLs.
                        ParseFile bannerImage = (ParseFile) record.get("BannerImage");
                        bannerURLs.add(bannerImage.getUrl());
                        bannerWebURLs.add(record.getString("AdvertURL"));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBanners();
                        }
                    });

                } else {
                    Log.d("log", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sizes the carousel to the banners loaded so far; imageListener fills the pages on demand.
     */
    public void updateBanners() {
        carouselView = findViewById(R.id.carouselView);
        carouselView.setImageListener(imageListener);
        carouselView.setPageCount(bannerURLs.size());
    }

    /**
     * Posts the latest title to onMetaDataReceived on the UI thread, since the timer thread may
     * not touch views.
     */
    void updateMetaView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("ARTIST TITLE UPDATE", title_artist);
                onMetaDataReceived("", title_artist);
            }
        });
    }


    /**
     * Receives playback status strings posted on EventBus. Loading shows stop without bars,
     * playing shows stop with moving bars, and error, stopped or paused show play with the bars
     * halted. Any other string leaves the code at -1 and changes nothing.
     */
    @Subscribe
    public void onEvent(String status) {
        Log.v("LOG", "onEVENT!!!!");
        int statusInt = -1;
        switch (status) {
            case "PlaybackStatus_ERROR":
                statusInt = 1;
                break;
            case "PlaybackStatus_LOADING":
                statusInt = 0;
                break;
            case "PlaybackStatus_STOPPED":
                statusInt = 3;
                break;
            case "PlaybackStatus_PAUSED":
                statusInt = 4;
                break;
            case "PlaybackStatus_PLAYING":
                statusInt = 2;
                break;
        }

        // With EventBus's default posting thread mode, this handler runs on the poster's thread,
        // hence each hop to the UI thread.
        switch (statusInt) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaying(true, false);
                    }
                });
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaying(false, false);
                    }
                });
                // Error also shows the no_stream message.
                Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaying(true, true);
                    }
                });
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaying(false, false);
                    }
                });
                break;
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaying(false, false);
                    }
                });
                break;
        }
    }

    /**
     * Runs a blocking iTunes search for one music result, called off the UI thread by
     * onMetaDataReceived. It returns early when the artist equals the last one looked up, so a
     * later track by the same artist keeps the artwork already shown.
     */
    public void getiTunesAlbumArtwork(String StreamArtist, String StreamTitle) {
        Log.v("data", "getiTunesAlbumArtwork");
        if (StreamArtist.equals(tmpArtist)) {
            Log.v("metapop", "Matches, returning!");
            return;
        }
        Log.v("metapop", "New, Requesting Artwork!");
        tmpArtist = StreamArtist;
        String search = StreamArtist + " " + StreamTitle;
        // Undoes the %20 encoding added in onMetaDataReceived: Daft%20Punk and One%20More%20Time
        // become the query "Daft Punk One More Time".
        search = search.replace("%20", " ");
        Log.v("data", search);
        Search itunesSearch = new Search(search);
        // setLimit(1) means the loop below runs at most once.
        List<Result> results = itunesSearch.setMedia(Media.MUSIC).setLimit(1).execute().getResults();

        if (results != null && results.size() > 0) {
            for (Result result : results) {

                System.out.println(result.getArtistName().toString());
                strArtworkURL = result.getArtworkUrl100();
                // Requests the larger image by rewriting the size suffix, so .../100x100bb.jpg
                // becomes .../300x300bb.jpg; URLs without that suffix are left unchanged.
                strArtworkURL = strArtworkURL.replace("100x100bb.jpg", "300x300bb.jpg");
                Log.v("data", strArtworkURL);

                // Views may only be changed on the UI thread; Picasso reads strArtworkURL when the
                // runnable runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get()
                                .load(strArtworkURL)
                                .into(artistPhoto);
                    }
                });


                getBitmapFromURL(strArtworkURL);

            }

        } else {
            Log.v("data", "no results from iTunes, default image loaded..");

            // With no match, the bundled noartwork image is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    artistPhoto = findViewById(R.id.artworkImgView);
                    artistPhoto.setImageResource(R.drawable.noartwork);
                }
            });

        }
    }

    /**
     * Called on the UI thread with the raw stream title in s2; s is not read. Titles with a spaced
     * hyphen are split into artist and track and sent to the iTunes search. Other titles are
     * treated as show names and matched against the lists from getShows.
     */
    public void onMetaDataReceived(String s, String s2) {
        metaSTR = s2;
        Log.v("data", "onMetaReceived");
        // Splits at the first spaced hyphen, so "Jean-Luc - Anti-Hero" gives "Jean-Luc" and
        // "Anti-Hero". Both are trimmed on the UI thread before display.
        if (metaSTR.contains(" - ")) {
            String meta1 = metaSTR.split(" - ", 2)[0];
            String meta2 = metaSTR.split(" - ", 2)[1];
            Log.d("MMmeta1", meta1);
            Log.d("MMmeta2", meta2);
            metaSTR = meta1;
            metaSTR2 = meta2;
            metaForITunes = metaSTR;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    metaSTR = metaSTR.trim();
                    metaSTR2 = metaSTR2.trim();

                    txtArtistName.setText(metaSTR);
                    txtTrackTitle.setText(metaSTR2);
                }
            });

            metaForITunes.trim();
            // \s++$ strips trailing whitespace, and spaces then become %20, so "Daft Punk " is
            // passed on as Daft%20Punk.
            metaForITunes = metaForITunes.replaceFirst("\\s++$", "");
            metaForITunes = metaForITunes.replace(" ", "%20");

            metaSTR2.trim();
            String titleForSearch = metaSTR2.replaceFirst("\\s++$", "");
            // Leading whitespace is stripped from the title too, so " One More Time" becomes
            // One%20More%20Time.
            titleForSearch = titleForSearch.replaceFirst("^\\s*", "");
            titleForSearch = titleForSearch.replace(" ", "%20");


            // The search blocks, so it runs off the UI thread.
            final String artistForSearch = metaForITunes;
            final String finalTitleForSearch = titleForSearch;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getiTunesAlbumArtwork(artistForSearch, finalTitleForSearch);
                }
            }).start();

        } else {


            // Without a separator, the whole title is the key, and a repeat of the last title
            // returns before any lookup.
            if (metaSTR.equals(tmpArtist)) {
                Log.v("metapop", "Matches, returning!");
                return;
            }
            Log.v("metapop", "New, Requesting Artwork!");
            tmpArtist = metaSTR;
            // A known show title displays the show's own name, info text and artwork, all read at
            // the same index i.
            if (showStreamTitle.contains(metaSTR)) {
                int i = showStreamTitle.indexOf(metaSTR);

                Log.v("index: ", showNewStreamArtwork.get(i));
                Log.v("index: ", showNewStreamTitle.get(i));
                Log.v("index: ", showNewStreamInfo.get(i));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtArtistName.setText(showNewStreamTitle.get(i));
                        txtTrackTitle.setText(showNewStreamInfo.get(i));
                        Picasso.get().load(showNewStreamArtwork.get(i)).into(artistPhoto);

                    }
                });

            } else {
                // An unknown title shows the raw text with an empty track line, followed by the
                // noartwork image.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        metaSTR = metaSTR.trim();
                        txtArtistName.setText(metaSTR);
                        txtTrackTitle.setText("");
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        metaSTR = metaSTR.trim();
                        txtArtistName.setText(metaSTR);
                        txtTrackTitle.setText("");
                    }
                });
                metaSTR2 = "";
                metaSTR.trim();
                metaSTR.replaceFirst("\\s++$", "").replaceFirst("^\\s*", "").replace(" ", "%20");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        artistPhoto.setImageResource(R.drawable.noartwork);

                    }
                });
            }
        }

    }

    /**
     * Rebuilds the four show lists and fills them from the Shows rows for this app's name,
     * appending one row to each list per iteration so indexes stay aligned. Until the query
     * returns, the lists are empty rather than null.
     */
    public void getShows() {
        showStreamTitle = null;
        showNewStreamTitle = null;
        showNewStreamInfo = null;
        showNewStreamArtwork = null;
        showStreamTitle = new ArrayList<>();
        showNewStreamTitle = new ArrayList<>();
        showNewStreamInfo = new ArrayList<>();
        showNewStreamArtwork = new ArrayList<>();

        ParseQuery<ParseObject> query = ParseQuery.getQuery(
                "Shows");
        query.whereEqualTo("AppName", "Bardi Sports");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d("log",
                            "Retrieved " + objects.size() + " records");
                    for (int i = 0; i < objects.size(); i++) {

                        ParseObject record = objects.get(i);
                        // Artwork is read as a ParseFile, and its URL is stored for Picasso.
                        ParseFile artwork = (ParseFile) record.get("Artwork");

                        showStreamTitle.add(record.getString("StreamTitle"));
                        showNewStreamTitle.add(record.getString("NewStreamTitle"));
                        showNewStreamInfo.add(record.getString("NewStreamInfo"));
                        showNewStreamArtwork.add(artwork.getUrl());

                    }


                } else {
                    Log.d("log", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Looks up the player views, wires the play button, starts the metadata timer, creates the
     * media session and starts the show and settings queries.
     */
    public void initializeUI() {
        btnPlayControl = findViewById(R.id.btnPlayControl);
        barsViews = findViewById(R.id.barsViews);
        // The bars view's background must be an AnimationDrawable, because showPlaying starts and
        // stops it.
        barsAnimation = (AnimationDrawable) barsViews.getBackground();
        radiobar = findViewById(R.id.radiobar);
        txtArtistName = findViewById(R.id.txtArtistName);
        txtTrackTitle = findViewById(R.id.txtTrackTitle);
        playerBackground = findViewById(R.id.playerBackground);
        topBanner = findViewById(R.id.topBanner);
        artistPhoto = findViewById(R.id.artworkImgView);

        // The stream URL is read before the button and metadata reader that use it.
        StreamURLfinal = getString(R.string.stream_url);
        btnPlayControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRadioStreaming();
            }
        });

        // The stream's title is read again every ten seconds on a daemon Timer thread.
        streamMeta = new IcyStreamMeta(StreamURLfinal);
        // A delay of 0 and a period of 10000 ms make the first poll run at once and then every ten
        // seconds; the daemon flag keeps this timer thread from holding the process open.
        new Timer(true).schedule(new MyTimerTask(), 0, 10000);

        mediaSession = new MediaSessionCompat(this, "radio");
        mediaSession.setCallback(mediaSessionCallback);
        // These controls dispatch to the session's own callback above.
        transportControls = mediaSession.getController().getTransportControls();

        // The callbacks of these queries fill the show lists and tint radiobar, which is why the
        // views are looked up first.
        getShows();
        getAppSettings();
    }

    /**
     * The play button shows stop while the stream loads or plays and play otherwise, and the bars
     * move only while it plays.
     */
    void showPlaying(boolean loadingOrPlaying, boolean playing) {
        btnPlayControl.setBackgroundResource(loadingOrPlaying ? R.drawable.stop : R.drawable.play);
        if (playing) {
            barsAnimation.start();
        } else {
            barsAnimation.stop();
        }
    }

    /**
     * Refreshes the metadata in the background, then on the UI thread stores the stream title in
     * title_artist without updating any view. The URL arguments are ignored; the shared streamMeta
     * is used and returned.
     */
    protected class MetadataTask extends AsyncTask<URL, Void, IcyStreamMeta> {
        @Override
        protected IcyStreamMeta doInBackground(URL... urls) {
            try {
                streamMeta.refreshMeta();
                Log.e("Retrieving MetaData", "Refreshed Metadata");
            } catch (IOException e) {
                // Error connecting
                Log.e(MetadataTask.class.toString(), e.getMessage());
            }
            return streamMeta;
        }

        @Override
        protected void onPostExecute(IcyStreamMeta streamMeta) {
            try {
                title_artist = streamMeta.getStreamTitle();
                Log.e("Retrieved title_artist", title_artist);
                title_artist.length();

            } catch (IOException e) {
                // Error connecting to metadata stream
                Log.e(MetadataTask.class.toString(), e.getMessage());
            }
        }
    }


    /**
     * Loads the image at the first URL in the background and sets it on the view given at
     * construction; a failed load yields null, which clears the view's image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {

            bmImage.setImageBitmap(result);


        }
    }

}
