/*
 * Runs once per process before any activity or service: it starts Crashlytics crash reporting,
 * loads the AsyncTask class, then initialises Mobile Ads with the app id string and mutes ads.
 */
package com.midevex.bluelightfilter;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class Myapplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // force AsyncTask class initialization on the main thread
        try
        {
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore)
        {

        }

        MobileAds.initialize(getApplicationContext(),getString(R.string.app_id));
        MobileAds.setAppMuted(true);
    }
}
