/*
 * Binds a Context to RadioService and passes play/pause requests and playing-state queries to it.
 * The bound service sits in a static field, so the connection of whichever handle connected or
 * unbound last sets it for every handle. bind() must run, and its connection must arrive, before
 * playOrPause is called. Until then isPlaying just answers false.
 */
package com.jalmezo.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A screen's handle on RadioService: it binds to the service and hands it the stream to play or
 * pause. Every handle reaches the same bound service.
 */
public class RadioManager {

    /**
     * Null until some handle's onServiceConnected runs, and null again after any handle unbinds.
     */
    private static RadioService service;

    private final Context context;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context;
    }

    public static RadioManager with(Context context) {
        return new RadioManager(context);
    }

    public void playOrPause(String streamUrl) {
        // Precondition: the connection must have arrived, since service is used without a null
        // check here.
        service.playOrPause(streamUrl);
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void bind() {
        context.bindService(new Intent(context, RadioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        context.unbindService(connection);
        // Cleared here because onServiceDisconnected is not called for a deliberate unbind, so the
        // field would otherwise keep the unbound service.
        service = null;
    }
}
