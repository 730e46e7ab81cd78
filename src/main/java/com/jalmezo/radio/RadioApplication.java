/*
 * Runs once per process, before any activity is created. It initialises Parse with the application
 * id, client key and server URL from string resources, and every later Parse query depends on this
 * having happened.
 */
package com.jalmezo.radio;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects Parse to the server named in the settings, so that the queries the screens make
 * reach it.
 */
public class RadioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
