package com.tormerex.mp3musicplayer;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context, so helpers called without a context can still reach the
 * preferences.
 */
public class MyApplication extends Application {

    /**
     * Holds the application context rather than an activity's, so keeping it statically keeps no
     * screen alive.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so getAppContext returns null only before this line
        // runs.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
