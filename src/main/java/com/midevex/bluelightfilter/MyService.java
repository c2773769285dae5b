/*
 * Keeps a full-screen translucent view over every app and recolours it from settings held in
 * static fields of MainActivity. onCreate inflates the view, adds it to the WindowManager and
 * starts a Timer whose FilterTask ticks every 100 ms. Each tick posts to a Handler, so the colour
 * is set on the main thread, and it reads the schedule toggle, start and end times, colour index
 * and opacity afresh each time. The overlay and its parts sit in static fields, so they can be
 * reached without a service instance. onDestroy and onTaskRemoved each set an alarm that starts
 * the service again 10 seconds later, and onStartCommand asks to be restarted if killed.
 */
package com.midevex.bluelightfilter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
    /**
     * Inflated from R.layout.window in onCreate, added to the WindowManager there and removed in
     * onDestroy; each new service instance replaces it.
     */
    static View overlayView;
    /**
     * Child of overlayView whose background colour is the tint; its alpha byte, taken from
     * MainActivity.opacity, sets how strongly the screen below shows through.
     */
    static ImageView overlayImage;
    /**
     * Window manager and layout params used to add the overlay; params fixes the overlay to the
     * screen size measured in onCreate.
     */
    static WindowManager windowManager;
    static WindowManager.LayoutParams params;
    static Context context;
    /**
     * Set to true on an out-of-window tick once the window has been entered; this class never sets
     * it back to false.
     */
    public static boolean scheduleOver = false;
    /**
     * Display size in pixels, read once in onCreate and used as the overlay window size.
     */
    int screenWidth, screenHeight;
    /**
     * Created while the service object is built on the main thread, so runnables posted to it run
     * on that thread, where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Runs FilterTask on its own background thread; cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    /**
     * One tick of the recolouring loop: run executes on the Timer thread and only posts the real
     * work, so each tick queues one Runnable on the main thread.
     */
    class FilterTask extends TimerTask {

        @Override
        public void run() {
            // post a runnable to the handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //------------------------schedule check start----------------------------------------------------
                    Date timeDate = new Date();
                    // Current local hour (0 to 23) and minute in the default time zone, compared
                    // below with the configured window.
                    int hour = timeDate.getHours();
                    int minute = timeDate.getMinutes();

                    // MainActivity fields are read again on every tick, so a change there shows
                    // within about 100 ms.
                    int fromHour = MainActivity.onHour;
                    int fromMins = MainActivity.onMinute;

                    int toHour = MainActivity.offHour;
                    int toMins = MainActivity.offMinute;
                    // With MainActivity.timerToggle unchecked, the colour follows
                    // MainActivity.selectedType alone and the time window is ignored.
                    // It is null when the service starts again in a new process without MainActivity.
                    if (MainActivity.timerToggle != null && MainActivity.timerToggle.isChecked()) {
                        // The window is half-open: the start minute is included and the end minute
                        // is excluded. For 21:30 to 23:00 it matches 21:30 through 22:59; an end
                        // before the start, as in 22:00 to 6:00, runs over midnight. If the end
                        // equals the start, no time matches.
                        boolean afterStart = hour > fromHour || hour == fromHour && minute >= fromMins;
                        boolean beforeEnd = hour < toHour || hour == toHour && minute < toMins;
                        boolean overMidnight = toHour < fromHour || toHour == fromHour && toMins < fromMins;
                        // Worked case for 22:00 to 6:00: at 23:15 afterStart and overMidnight are
                        // both true, so the OR matches; at 7:00 afterStart is false (7 < 22) and
                        // beforeEnd is false (7 > 6), so nothing matches. For 21:30 to 23:00 at
                        // 23:00, beforeEnd is false and the AND fails.
                        if (overMidnight ? afterStart || beforeEnd : afterStart && beforeEnd) {
                            Log.d("iffff", "ifblock is called");
                            // MainActivity.selectedType values 0 to 6 pick a fixed RGB and -1 gives
                            // black, all with alpha MainActivity.opacity (0 to 255 for Color.argb).
                            // Any other value leaves the previous colour in place.
                            if (MainActivity.selectedType == 0) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 199, 64, 38));
                            } else if (MainActivity.selectedType == 1) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 135, 153, 222));
                            } else if (MainActivity.selectedType == 2) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 100, 0));
                            } else if (MainActivity.selectedType == 3) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 244, 208, 63));
                            } else if (MainActivity.selectedType == 4) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 22, 31, 120));
                            } else if (MainActivity.selectedType == 5) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 255, 165, 0));
                            } else if (MainActivity.selectedType == 6) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 17, 154, 255));
                            } else if (MainActivity.selectedType == -1) {
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 0, 0));
                            }
                            // typeChanged marks that the window has been entered, and serviceType is
                            // reset to -1 on every in-window tick. Nothing in this class clears
                            // typeChanged.
                            MainActivity.typeChanged = true;
                            MainActivity.serviceType = -1;
                        } else {
                            // outside the scheduled time
                            if (MainActivity.typeChanged == true) {
                                // Black at the current opacity is set first, so a serviceType
                                // outside -1 to 6 still ends with black rather than the in-window
                                // colour.
                                MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 0, 0));
                                MyService.scheduleOver = true;
                                Log.d("ddddddddd", "ddddd" + MainActivity.serviceType);
                                //------------------------- apply saved customfilter on overlay
                                if (MainActivity.serviceType == 0) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 199, 64, 38));
                                } else if (MainActivity.serviceType == 1) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 135, 153, 222));
                                } else if (MainActivity.serviceType == 2) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 100, 0));
                                } else if (MainActivity.serviceType == 3) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 244, 208, 63));
                                } else if (MainActivity.serviceType == 4) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 22, 31, 120));
                                } else if (MainActivity.serviceType == 5) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 255, 165, 0));
                                } else if (MainActivity.serviceType == 6) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 17, 154, 255));
                                } else if (MainActivity.serviceType == -1) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 0, 0));
                                }
                            } else {
                                // The window has not been entered yet, so the colour follows
                                // MainActivity.selectedType, the same as when the schedule is off.
                                Log.d("d--else", "d--else");
                                if (MainActivity.selectedType == 0) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 199, 64, 38));
                                } else if (MainActivity.selectedType == 1) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 135, 153, 222));
                                } else if (MainActivity.selectedType == 2) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 100, 0));
                                } else if (MainActivity.selectedType == 3) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 244, 208, 63));
                                } else if (MainActivity.selectedType == 4) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 22, 31, 120));
                                } else if (MainActivity.selectedType == 5) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 255, 165, 0));
                                } else if (MainActivity.selectedType == 6) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 17, 154, 255));
                                } else if (MainActivity.selectedType == -1) {
                                    MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 0, 0));
                                }
                            }
                        }
                    } else {
                        //------------- schedule switch off
                        if (MainActivity.selectedType == 0) {
                            Log.d("pos0000", "pos0000" + MainActivity.opacity);
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 199, 64, 38));
                        } else if (MainActivity.selectedType == 1) {
                            Log.d("pos1111", "pos1111");
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 135, 153, 222));
                        } else if (MainActivity.selectedType == 2) {
                            Log.d("pos222", "pos222");
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 100, 0));
                        } else if (MainActivity.selectedType == 3) {
                            Log.d("pos333", "pos333");
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 244, 208, 63));
                        } else if (MainActivity.selectedType == 4) {
                            Log.d("pos444", "pos444");
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 22, 31, 120));
                        } else if (MainActivity.selectedType == 5) {
                            Log.d("pos555", "pos555");
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 255, 165, 0));
                        } else if (MainActivity.selectedType == 6) {
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 17, 154, 255));
                        } else if (MainActivity.selectedType == -1) {
                            Log.d("pos-1-1-1", "pos-1-1-1");
                            MyService.overlayImage.setBackgroundColor(Color.argb(MainActivity.opacity, 0, 0, 0));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Inflated with no parent, so the root's own layout attributes are not applied; the window
        // params below give its size.
        overlayView = LayoutInflater.from(this).inflate(R.layout.window, null);
        overlayImage = (ImageView) overlayView.findViewById(R.id.content_container);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Metrics are taken once, in the orientation current at creation.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Static reference to this service instance, replaced when a new instance is created.
        context = this;

        // On a fresh instance timer is null, so this creates the timer.
        if (timer != null)
            timer.cancel();
        else
            timer = new Timer();
        // First tick at once, then every 100 ms; scheduleAtFixedRate runs missed ticks back to
        // back after a delay. The posted Runnables only run on the main thread after onCreate
        // returns, so the view is added before its colour is first set.
        timer.scheduleAtFixedRate(new FilterTask(), 0, 100);

        // full-screen overlay that tints the display
        params = new WindowManager.LayoutParams(screenWidth, screenHeight, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // PixelFormat.TRANSLUCENT gives the window an alpha channel, so the colour's alpha sets
        // how much of the screen below shows; centred, the screen-sized window covers the display.
        params.gravity = Gravity.CENTER;
        // Adding a TYPE_SYSTEM_OVERLAY window needs the system-alert-window permission.
        windowManager.addView(overlayView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("OnDestroy", "OnDestroy");
        // Stops further ticks before the view is removed.
        timer.cancel();
        windowManager.removeView(overlayView);
        // Schedules a fresh start of this service 10 seconds from now; RTC_WAKEUP fires even if
        // the device is asleep. The intent and request code 0 match those in onTaskRemoved, so
        // both yield the same PendingIntent and a later set replaces the earlier alarm instead of
        // adding a second.
        Intent intent = new Intent(getApplicationContext(),MyService.class);
        PendingIntent pendingIntent =  PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        AlarmManager alarmManager = ( AlarmManager ) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent; the intent is not read here, and all setup happens in onCreate.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes a task of this app while the service is running; schedules
        // the same 10-second restart as onDestroy.
        Intent restartService = new Intent(getApplicationContext(),
                MyService.class);
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 0, restartService,
                0);

        //Restart the service once it has been killed
        AlarmManager alarmService = (AlarmManager)getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        alarmService.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),
                restartServicePI);
        super.onTaskRemoved(rootIntent);
    }
}
