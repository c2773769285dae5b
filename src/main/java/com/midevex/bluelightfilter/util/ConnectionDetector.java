/*
 * Asks the system connectivity service for the active network on each call, so the answer reflects
 * the moment of calling. A missing service, no active network, or a network that exists but is not
 * connected all count as offline.
 */
package com.midevex.bluelightfilter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the splash and the main screen whether the device has a connected network, so they take
 * their online or offline branch.
 */
public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
