/*
 * Drives the app under Robolectric through its splash, main screen and filter service, and checks
 * screens, dialogs, saved preferences, system brightness and the overlay's colour. setUp resets
 * the static state before each test, which then usually calls startMain. startMain runs the
 * offline splash, opens MainActivity with a chosen network and overlay permission, and creates the
 * service that MainActivity started. Overlay checks call tick first, so the service's timer task
 * runs and its posts reach the main looper before overlayColour reads the drawable. A local HTTP
 * server serves the promoted-apps list from stub files; it is started once and kept in a static
 * field.
 */
package com.midevex.bluelightfilter;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

/** What a user does with the app, run under Robolectric as the app's host, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * Static so that the server outlives each test instance; it is created only once, since
     * binding the same port a second time would fail.
     */
    private static HttpServer appListServer;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The app keeps its state in static fields, which live on between the tests of one sandbox.
        MainActivity.selectedType = TypeSelection.selected = MainActivity.opacity = 0;
        // -1 is the value serviceType holds while a pause runs, as
        // pauseCountsDownToZeroAndRestoresTheSavedType checks.
        MainActivity.serviceType = -1;
        MainActivity.typeChanged = MyService.scheduleOver = false;
        // Cleared so that entries loaded in one test do not carry into the next; tests that read
        // the list either start MainActivity online or assign a list first.
        MainActivity.appList = null;
        MainActivity.appNodes = null;
        if (appListServer == null) {
            // the promoted-apps list of stubs/apps, on the address that its icon links name
            appListServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            appListServer.createContext("/", exchange -> {
                // The request path is resolved under stubs/apps relative to the working directory;
                // a path with no file there makes readAllBytes throw inside the handler.
                byte[] body = Files.readAllBytes(new File("stubs/apps" + exchange.getRequestURI().getPath()).toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            appListServer.start();
        }
        // Reassigned before every test, because this static field may have been changed by earlier
        // code in the same sandbox.
        MainActivity.toolsUrl = "http://127.0.0.1:8765/tools.xml";
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Runs the splash offline, the short way, and returns the intent with which it opens MainActivity. */
    private Intent runSplash() {
        // With no active network the splash takes its offline branch, which opens MainActivity
        // after a fixed delay instead of waiting on its ad.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Two seconds of looper time cover the 2000 ms delay that
        // offlineSplashIgnoresBackAndOpensMainAfterTwoSeconds pins down.
        ShadowLooper.idleMainLooper(2, SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens MainActivity from the splash, and creates the service that it starts, as the host does. */
    private MainActivity startMain(boolean online, boolean permitted) {
        // The original network info is saved before runSplash clears it, so that online mode can
        // put the same connected info back for MainActivity.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        Intent intent = runSplash();
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
        ShadowSettings.setCanDrawOverlays(permitted);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric records startService without running the service, so the service is created
        // here by hand; create runs onCreate only, not onStartCommand.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MyService.class, service).create();
        }
        return main;
    }

    /** Lets MyService's FilterTask run on its timer and its posts reach the main looper. */
    private static void tick() throws InterruptedException {
        // A real sleep is needed because FilterTask runs on a timer thread, which idling the
        // looper alone does not advance; the idle then runs whatever that task posted.
        Thread.sleep(250);
        ShadowLooper.idleMainLooper();
    }

    private static int overlayColour() {
        // The background must be a ColorDrawable. Its alpha follows MainActivity.opacity, so tests
        // that leave opacity at 0 see alpha 0.
        return ((ColorDrawable) MyService.overlayImage.getBackground()).getColor();
    }

    private static void tapType(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.typesrecyclerview);
        // position is a child index, which equals the adapter position only while the list's first
        // child is item 0.
        View item = list.getChildAt(position);
        // getX and getY are relative to the list, so this centre is already in the coordinates
        // that the list's touch dispatch expects.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart form a tap; the idle afterwards runs the
        // work the tap posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ALLOWED grants and MODE_ERRORED denies the write-settings op for this uid and
        // package, which decides whether the app sees write access for system settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private int systemBrightness() {
        // Returns -1 when the setting was never written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void onlineSplashGivesUpOnTheAdAtItsFifteenthTickAndOpensMain() throws Exception {
        // Checks that Robolectric built the manifest's Application class, not the default one.
        assertTrue(app instanceof Myapplication);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Up to ten seconds of paired real sleep and looper time; Robolectric's default connected
        // network sends the splash down its online branch, whose ad wait runs on real time.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // At least fifteen ticks must have passed, showing that the splash gave up on the ad
        // rather than leaving early.
        assertTrue(splash.elapsedTicks >= 15);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineSplashIgnoresBackAndOpensMainAfterTwoSeconds() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Back is pressed before any delay runs; the checks below show that it neither finishes
        // the splash nor starts anything early.
        splash.onBackPressed();
        // 1900 ms and then 100 ms more bracket the delay: nothing has happened at 1900 ms, and
        // MainActivity has been started by 2000 ms.
        ShadowLooper.idleMainLooper(1900, MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void overlayPermissionDialogLeadsThroughSettingsToTheFilterService() {
        MainActivity main = startMain(false, false);
        // Without overlay permission no service starts, and the permission dialog from startMain
        // is the latest dialog shown.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings).performClick();
        Intent overlaySettings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());

        // Every result below is RESULT_CANCELED, so each next step follows from the permission
        // state alone: overlay allowed but write settings denied leads on to the write-settings
        // screen and still starts no service.
        ShadowSettings.setCanDrawOverlays(true);
        allowWriteSettings(false);
        shadowOf(main).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        Intent writeSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // With both permissions allowed, the result from the write-settings screen starts
        // MyService.
        allowWriteSettings(true);
        shadowOf(main).receiveResult(writeSettings, Activity.RESULT_CANCELED, null);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SplashScreen.context = null; // a new process that restores MainActivity without the splash
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dropping the earlier start means the assertion below sees only the start made by the
        // restored activity.
        shadowOf(app).clearStartedServices();
        shadowOf(restored).receiveResult(writeSettings, Activity.RESULT_CANCELED, null);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permissionDialogExitClosesAndGrantedPermissionsStartTheServiceAtOnce() {
        MainActivity main = startMain(true, false);
        // Exit finishes MainActivity rather than only closing the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());

        // With overlay permission granted before creation, a fresh MainActivity starts the service
        // straight away.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void filterServiceAddsAFullScreenOverlayAndSchedulesItsRestart() throws Exception {
        startMain(true, true);
        // The overlay must be attached to the window manager of the service's own context, as a
        // full-width system overlay.
        WindowManager windows = (WindowManager) MyService.context.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(MyService.overlayView));
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, MyService.params.type);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, MyService.params.width);
        tick();
        // After setUp's selectedType 0 and opacity 0, the first tick gives type 0's colour at
        // alpha 0.
        assertEquals(Color.argb(0, 199, 64, 38), overlayColour());

        MyService service = (MyService) MyService.context;
        // Calling onStartCommand directly must not start another service.
        service.onStartCommand(null, 0, 1);
        assertNull(shadowOf(app).getNextStartedService());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // now is read before onDestroy, so trigger minus now is at least the delay; integer
        // division by 1000 then gives 10 for any gap from 10000 to 10999 ms.
        long now = System.currentTimeMillis();
        service.onDestroy();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(10, (alarm.triggerAtTime - now) / 1000);
        assertEquals(MyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Removing the task schedules the same ten-second restart, and after both calls the
        // overlay view is no longer attached.
        service.onTaskRemoved(null);
        assertEquals(10, (alarms.getNextScheduledAlarm().triggerAtTime - now) / 1000);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(MyService.overlayView));

        MainActivity.timerToggle = null; // the restart in a new process, with no MainActivity
        MainActivity.selectedType = 2;
        // A service created with no MainActivity still reads selectedType 2 and tints with type
        // 2's colour.
        ServiceController<MyService> restarted = Robolectric.buildService(MyService.class).create();
        tick();
        assertEquals(Color.argb(0, 0, 100, 0), overlayColour());
        restarted.destroy();
    }

    @Test
    public void tappingAColourTypeFramesItSavesItAndTintsTheOverlay() throws Exception {
        MainActivity main = startMain(true, true);
        RecyclerView list = main.findViewById(R.id.typesrecyclerview);
        // The adapter holds seven types, positions 0 to 6, which match the seven entries after
        // index 0 in the colour table further down.
        assertEquals(7, list.getAdapter().getItemCount());
        tapType(main, 3);
        // One tap switches the filter on, saves the position under your_int_key, and moves the
        // frame drawable to the tapped item only.
        assertTrue(MainActivity.filterToggle.isChecked());
        assertEquals(3, main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getInt("your_int_key", -1));
        assertEquals(R.drawable.newborder, shadowOf(list.getChildAt(3).findViewById(R.id.border_layout).getBackground()).getCreatedFromResId());
        assertTrue(list.getChildAt(2).findViewById(R.id.border_layout).getBackground() instanceof ColorDrawable);
        tick();
        // Position 3 gives type 3's colour, still at alpha 0.
        assertEquals(Color.argb(0, 244, 208, 63), overlayColour());
    }

    @Test
    public void intensityShowsItsPercentAndSetsTheOverlayAlpha() throws Exception {
        MainActivity main = startMain(true, true);
        ((SeekBar) main.findViewById(R.id.opacityseekbar)).setProgress(50);
        // Progress 50 shows as 50% and, after a tick, as overlay alpha 110;
        // menuDoneSavesAndClosesAndMoreAppsOpensTheStore finds the same 110 saved as opacity.
        assertEquals("50%", ((TextView) main.findViewById(R.id.intensity_progress)).getText().toString());
        tick();
        assertEquals(110, Color.alpha(overlayColour()));
    }

    @Test
    public void brightnessShowsItsPercentAndSetsTheSystemBrightness() {
        MainActivity main = startMain(true, true);
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(40);
        // The expected 102 equals 40 × 255 / 100 for the bar's 40.
        assertEquals("40%", ((TextView) main.findViewById(R.id.britness_progress)).getText().toString());
        assertEquals(102, systemBrightness());
        // Once write access is denied, moving the bar leaves the stored brightness unchanged.
        allowWriteSettings(false);
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(60);
        assertEquals(102, systemBrightness());
    }

    @Test
    public void filterSwitchOffRestoresTheBrightnessAndClearsTheIntensity() {
        // Brightness 120 is stored before MainActivity starts, so turning the filter off must put
        // back this earlier value, not the 102 set by the bar.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        MainActivity main = startMain(true, true);
        ((SeekBar) main.findViewById(R.id.opacityseekbar)).setProgress(50);
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(40);
        main.findViewById(R.id.filter_toggle).performClick();
        assertEquals(120, systemBrightness());
        assertEquals(0, MainActivity.opacity);
    }

    @Test
    public void scheduleSwitchShowsTheTimesAndTheOverlayKeepsTheColourInsideTheWindow() throws Exception {
        MainActivity main = startMain(true, true);
        tapType(main, 1);
        // Switching the schedule on shows the time row; the second click at the end hides the row
        // again.
        main.findViewById(R.id.timer_togglebtn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.timesvisible_layout).getVisibility());
        TextView onTime = main.findViewById(R.id.on_time);
        onTime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker runs in 24-hour view while the label shows 12-hour form: 0:15 becomes 12:15
        // AM and 23:59 becomes 11:59 PM.
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12:15 AM", onTime.getText().toString());
        main.findViewById(R.id.off_time).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("11:59 PM", ((TextView) main.findViewById(R.id.off_time)).getText().toString());
        tick();
        assertEquals(Color.argb(0, 135, 153, 222), overlayColour());

        main.findViewById(R.id.timer_togglebtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.timesvisible_layout).getVisibility());
    }

    @Test
    public void pauseClearsTheColourWhileCountingAndASecondTapStopsIt() throws Exception {
        MainActivity main = startMain(true, true);
        // Type 4 is tapped first so that the pause's clearing shows as a change; during the count
        // the overlay takes the -1 entry, black at alpha 0.
        tapType(main, 4);
        TextView pauseText = main.findViewById(R.id.playpausetext);
        main.findViewById(R.id.playpause_layout).performClick();
        ShadowLooper.idleMainLooper(1, SECONDS);
        // One second after the tap the label reads 00:58;
        // pauseCountsDownToZeroAndRestoresTheSavedType follows the rest of the count.
        assertEquals("00:58", pauseText.getText().toString());
        tick();
        assertEquals(Color.argb(0, 0, 0, 0), overlayColour());

        // A second tap restores the label and keeps type 4; five more seconds of looper time show
        // that no countdown is still updating the label.
        main.findViewById(R.id.playpause_layout).performClick();
        assertEquals("Pause 60s for app installation", pauseText.getText().toString());
        assertEquals(4, MainActivity.selectedType);
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertEquals("Pause 60s for app installation", pauseText.getText().toString());
    }

    @Test
    public void menuDoneSavesAndClosesAndMoreAppsOpensTheStore() {
        MainActivity main = startMain(true, true);
        ((SeekBar) main.findViewById(R.id.opacityseekbar)).setProgress(50);
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(40);
        // Online, the more item and the like item each start a store intent; done saves the
        // intensity as 110 and the brightness as 102, then finishes.
        shadowOf(main).clickMenuItem(R.id.more);
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_like);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.btn_done);
        assertEquals(110, main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getInt("opacity", -1));
        assertEquals(102, main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getInt("brightness", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineBannerAreaHoldsTheAdView() {
        MainActivity main = startMain(true, true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_lay).getVisibility());
        FrameLayout banner = main.findViewById(R.id.banner_main);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void onlineBackShowsThePromotedAppsAndRestoresTheSavedSettings() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        MainActivity main = startMain(true, true);
        // Waits up to five seconds for the loader to fetch at least four entries from the local
        // server, one for each of the exit dialog's four slots.
        for (int i = 0; i < 50 && MainActivity.appList.size() < 4; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(40);
        // 66 is written straight to preferences, so the check below shows that back reloads
        // opacity from them instead of keeping the current 0.
        main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit().putInt("opacity", 66).commit();
        main.onBackPressed();
        assertEquals(120, systemBrightness());
        assertEquals(66, MainActivity.opacity);

        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Night Reader", ((TextView) exit.findViewById(R.id.firstText)).getText().toString());
        assertEquals("Calm Notes", ((TextView) exit.findViewById(R.id.fourthText)).getText().toString());
        // The second image opens a view intent for the second entry's link.
        exit.findViewById(R.id.secondImage).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.sleeptimer", link.getDataString());
        // Cancel closes only the dialog; a later back shows the dialog again, and its exit image
        // finishes the activity.
        exit.findViewById(R.id.cancelImage).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(main.isFinishing());
    }

    // The rules and branches underneath

    @Test
    public void offlineMainHasNoBannerMenuShowsNoInternetAndBackCloses() {
        // Offline, the banner is hidden, the more item shows a no-internet alert instead of
        // starting an intent, and back finishes at once; assertSame shows that back opened no
        // further dialog.
        MainActivity main = startMain(false, true);
        assertEquals(View.GONE, main.findViewById(R.id.banner_lay).getVisibility());
        shadowOf(main).clickMenuItem(R.id.more);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog noInternet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry No Internet Connection please try again later", shadowOf(noInternet).getMessage().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertSame(noInternet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachTypeAndMinusOneGiveTheirColourAtTheChosenAlpha() throws Exception {
        startMain(true, true);
        // Index type + 1 holds each type's colour, so type -1 reads index 0 and type 6 reads index
        // 7.
        int[] colours = {Color.rgb(0, 0, 0), Color.rgb(199, 64, 38), Color.rgb(135, 153, 222), Color.rgb(0, 100, 0),
                Color.rgb(244, 208, 63), Color.rgb(22, 31, 120), Color.rgb(255, 165, 0), Color.rgb(17, 154, 255)};
        MainActivity.opacity = 200;
        for (int type = -1; type <= 6; type++) {
            MainActivity.selectedType = type;
            tick();
            // Shift binds tighter than |, so 200 << 24 puts alpha 200 into the top byte over the
            // table's RGB; for type 1 that is alpha 200 over rgb(135, 153, 222).
            assertEquals((colours[type + 1] & 0xffffff) | 200 << 24, overlayColour());
        }
    }

    /** Sets the schedule window to start and end the given minutes from now, and lets a FilterTask tick tell. */
    private static boolean insideWindow(int startShift, int endShift) throws InterruptedException {
        // A tick sleeps 250 ms, so after second 57 the minute could turn between reading now and
        // the service's check; waiting three seconds moves past that turn.
        if (new Date().getSeconds() > 57) {
            Thread.sleep(3000); // no minute turns during the tick
        }
        int now = new Date().getHours() * 60 + new Date().getMinutes();
        // floorMod wraps the shifts around a day of 1440 minutes: at 0:00 a shift of -1 gives
        // 1439, that is 23:59.
        int start = Math.floorMod(now + startShift, 24 * 60), end = Math.floorMod(now + endShift, 24 * 60);
        MainActivity.onHour = start / 60;
        MainActivity.onMinute = start % 60;
        MainActivity.offHour = end / 60;
        MainActivity.offMinute = end % 60;
        // typeChanged is cleared first so that only a tick inside the window can set it, which
        // makes its value after the tick the answer.
        MainActivity.typeChanged = false;
        tick();
        return MainActivity.typeChanged;
    }

    @Test
    public void scheduleWindowIncludesItsStartMinuteExcludesItsEndMinuteAndRunsOverMidnight() throws Exception {
        startMain(true, true);
        MainActivity.timerToggle.setChecked(true);
        // The window includes its start minute and excludes its end minute, so a window from now
        // to now is empty.
        assertTrue(insideWindow(-1, 1));
        assertTrue(insideWindow(0, 1));
        assertFalse(insideWindow(-1, 0));
        assertFalse(insideWindow(0, 0));
        // an end before the start, as in 22:00 to 6:00, runs over midnight
        assertTrue(insideWindow(0, -1));
        // At 10:00, (0, -1) gives 10:00 to 9:59, which covers now; (1, 0) gives 10:01 to 10:00,
        // which wraps past midnight but stops just before now.
        assertFalse(insideWindow(1, 0));
    }

    @Test
    public void afterTheWindowTheOverlayTakesTheColourPickedSince() throws Exception {
        MainActivity main = startMain(true, true);
        tapType(main, 2);
        MainActivity.timerToggle.setChecked(true);
        // An end of 24:00 makes the window the whole day, so type 2's colour shows; moving the end
        // to 0:00 afterwards empties the window.
        MainActivity.onHour = MainActivity.onMinute = MainActivity.offMinute = 0;
        MainActivity.offHour = 24;
        tick();
        assertEquals(Color.argb(0, 0, 100, 0), overlayColour());
        MainActivity.offHour = 0;
        tick();
        // Leaving the window sets scheduleOver and clears the overlay to the -1 entry at alpha 0;
        // a tap afterwards sets serviceType directly, and the next tick tints with it.
        assertTrue(MyService.scheduleOver);
        assertEquals(Color.argb(0, 0, 0, 0), overlayColour());
        tapType(main, 4);
        assertEquals(4, MainActivity.serviceType);
        tick();
        assertEquals(Color.argb(0, 22, 31, 120), overlayColour());
    }

    @Test
    public void timeLabelsAreInTwelveHourForm() {
        MainActivity main = startMain(true, true);
        // Hours 0 and 12 both show as 12, with AM before noon and PM from 12 on; hours carry no
        // leading zero, as 1:45 PM shows.
        main.showOnTime(0, 30);
        assertEquals("12:30 AM", MainActivity.onTimeText.getText().toString());
        main.showOnTime(12, 15);
        assertEquals("12:15 PM", MainActivity.onTimeText.getText().toString());
        main.showOffTime(13, 45);
        assertEquals("1:45 PM", MainActivity.offTimeText.getText().toString());
    }

    @Test
    public void pauseCountsDownToZeroAndRestoresTheSavedType() {
        MainActivity main = startMain(true, true);
        // Type 5 is saved before the pause, so reaching zero must restore the saved value rather
        // than the current selectedType 0.
        main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit().putInt("your_int_key", 5).commit();
        main.findViewById(R.id.playpause_layout).performClick();
        // The count falls by one each second: 00:58 after 1 s, 00:10 after 49 s and 00:00 after 59
        // s, which is when serviceType leaves -1.
        ShadowLooper.idleMainLooper(49, SECONDS);
        assertEquals("00:10", MainActivity.playPauseText.getText().toString());
        assertEquals(-1, MainActivity.serviceType);
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertEquals("00:00", MainActivity.playPauseText.getText().toString());
        assertEquals(5, MainActivity.selectedType);
        assertEquals(5, MainActivity.serviceType);
    }

    @Test
    public void appListKeepsTheEntriesBeforeOneThatLacksAField() throws Exception {
        File list = File.createTempFile("apps", ".xml");
        // The second entry lacks its image element; the loader keeps the first entry only, leaving
        // a list of one.
        Files.write(list.toPath(), ("<apps><app><name>A</name><url>u</url><image>i</image></app>"
                + "<app><name>B</name><url>v</url></app></apps>").getBytes());
        // A list is assigned before loading because setUp left appList null; the file URL goes
        // around the HTTP server.
        MainActivity.appList = new ArrayList<>();
        new MainActivity.AppListLoader().execute(list.toURI().toString());
        // Waits up to five seconds for the background load to post its result.
        for (int i = 0; i < 50 && MainActivity.appList.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, MainActivity.appList.size());
        assertEquals("i", MainActivity.appList.get(0).getImgUrl());
    }

    @Test
    public void imageTransformRoundsTheCornersInsideAFrame() {
        Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // On 48 px with radius 20 and border 2 the rounded rectangle spans 1 to 47. (1, 1) lies
        // outside its corner arc, so it stays transparent; the centre keeps the source red; (24,
        // 1) sits on the stroke's centre line, so it is light grey.
        ImageTransform transform = new ImageTransform(app, 20, 2);
        Bitmap rounded = transform.transform(new LruBitmapPool(0), square, 48, 48);
        assertEquals(0, Color.alpha(rounded.getPixel(1, 1)));
        assertEquals(Color.RED, rounded.getPixel(24, 24));
        assertEquals(Color.LTGRAY, rounded.getPixel(24, 1));
        // A different border alone must give a different id.
        assertFalse(transform.getId().equals(new ImageTransform(app, 20, 3).getId()));
    }
}
