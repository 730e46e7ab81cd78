/*
 * Owns one MediaPlayer for one stream URL and moves a status string through a small state machine.
 * playOrPause picks pause, resume or a fresh asynchronous prepare, and the MediaPlayer callbacks
 * onPrepared, onError and onCompletion carry status on from there. Every change goes through
 * setStatus, which records it and shows the ongoing notification only while PLAYING, cancelling it
 * otherwise. It then posts the status on the default EventBus. The notification channel is created
 * in onCreate, so it exists before any notify. Clients in the same process reach the instance
 * through LocalBinder.
 */
package com.jalmezo.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalmezo.radio.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Plays one stream URL with MediaPlayer and posts each state on EventBus as a PlaybackStatus_
 * string. While the stream plays it shows notification 1.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Subscribers compare these with equals, so their text, not their identity, is what the
     * service and its listeners share.
     */
    static final String LOADING = "PlaybackStatus_LOADING";
    static final String PLAYING = "PlaybackStatus_PLAYING";
    static final String PAUSED = "PlaybackStatus_PAUSED";
    static final String STOPPED = "PlaybackStatus_STOPPED";
    static final String ERROR = "PlaybackStatus_ERROR";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "radio";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private String streamUrl;
    /**
     * Starting at STOPPED means the first playOrPause can never take the resume branch.
     */
    private String status = STOPPED;

    class LocalBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Pauses the stream while it plays, resumes a paused stream of the same URL, and otherwise
     * starts loading the URL.
     */
    public void playOrPause(String url) {
        if (isPlaying()) {
            mediaPlayer.pause();
            setStatus(PAUSED);
        } else if (PAUSED.equals(status) && url.equals(streamUrl)) {
            mediaPlayer.start();
            setStatus(PLAYING);
        } else {
            // The old player is dropped first, so at most one MediaPlayer is held at a time.
            release();
            streamUrl = url;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // LOADING is posted before setDataSource, so a source that fails is seen as LOADING
            // followed by ERROR.
            setStatus(LOADING);
            try {
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once. Later, onPrepared starts playback and sets
                // PLAYING, or onError reports the failure.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A source that cannot be opened takes the same path as a player error: release,
                // then ERROR.
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        setStatus(PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        release();
        setStatus(ERROR);
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        release();
        setStatus(STOPPED);
    }

    @Override
    public void onDestroy() {
        release();
        // Posting STOPPED also cancels the notification, so it does not outlive the service.
        setStatus(STOPPED);
        super.onDestroy();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes isPlaying false and the resume branch unusable until a new
            // player is built.
            mediaPlayer = null;
        }
    }

    private void setStatus(String newStatus) {
        status = newStatus;
        NotificationManagerCompat notifications = NotificationManagerCompat.from(this);
        if (PLAYING.equals(status)) {
            notifications.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.play)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(streamUrl)
                    .setOngoing(true)
                    .build());
        } else {
            notifications.cancel(NOTIFICATION_ID);
        }
        // The status is posted as a bare String, so EventBus delivers it to subscribers of String
        // events.
        EventBus.getDefault().post(status);
    }
}
