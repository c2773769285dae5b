/*
 * Shows a splash layout and then opens MainActivity, with an interstitial ad in between when a
 * connection is found. Online, it creates and loads the ad and starts a Timer that every 500 ms
 * posts a check to the main thread: a loaded ad is shown and the timer cancelled, and MainActivity
 * follows when the ad is closed; if no ad has loaded after 15 checks, the timer is cancelled and
 * MainActivity opens directly. Offline, MainActivity opens after 2 seconds. goToMainActivity
 * finishes the splash, so the user cannot return to it.
 */
package com.midevex.bluelightfilter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.midevex.bluelightfilter.util.ConnectionDetector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; created only when online and set to null after the ad
     * is closed.
     */
    public static InterstitialAd interstitialAd;
    final Handler handler = new Handler();
    Timer timer;
    TimerTask timerTask;
    boolean isConnected = false;
    public static boolean adShown = false;
    ConnectionDetector connectionDetector;
    int elapsedTicks = 0;
    static Context context;

    private void loadInterstitialAd()
    {
        try
        {

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void goToMainActivity()
    {

        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(intent);
        finish();


    }

    /**
     * Converts dp to pixels using the physical horizontal dpi over the 160 dpi baseline: with xdpi
     * 320, 10 dp gives round(10 * 2.0) = 20 px. Needs context, which is set in onCreate.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // check the ad state on the main thread
                elapsedTicks++;
                handler.post(new Runnable() {
                    public void run() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();

                            // Setting timer to null ends the checks and lets onDestroy skip a
                            // second cancel.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }

                        } else {

                            // Ticks come at 0, 500, 1000 ms and so on, so the 15th tick, at 7000
                            // ms, is the first with elapsedTicks above 14.
                            if (elapsedTicks > 14)  //if ad not loaded and time elapsed then drop ad checking and continue goToMain
                            {
                                Log.e("splash", "hello world else if" + elapsedTicks);

                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    timerTask.cancel();
                                }
                                goToMainActivity();
                            } else {
                                Log.e("splash", "hello world else else" + elapsedTicks);
                            }

                        }

                    }
                });
            }
        };
    }

    @Override
    public void onBackPressed() {
        // back is ignored on the splash screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        try {
            setContentView(R.layout.splashlayout);

            connectionDetector = new ConnectionDetector(this);
            isConnected = connectionDetector.isConnectingToInternet();


            if (isConnected) {
                interstitialAd = new InterstitialAd(SplashScreen.this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));
                loadInterstitialAd();
                // Polling starts before the listener is set, but the polled checks only run on the
                // main thread after onCreate returns, so onAdClosed is in place before show can be
                // called.
                startTimer();

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        // Once the ad has been shown, closing it is the only path here to
                        // MainActivity.
                        interstitialAd = null;
                        goToMainActivity();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });

            } else {

                //start another activity delayed by 2 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToMainActivity();
                    }
                }, 2000);
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Stops polling if the activity is destroyed before the ad loads or the wait runs out.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    public void startTimer()
    {
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 0, 500);
    }
}
