/*
 * Runs the main screen of an overlay filter. It asks for draw-over-apps and write-settings access,
 * and starts MyService once both are granted. It also offers a strip of colour types, intensity
 * and brightness seek bars, on/off time pickers and a 60-second pause countdown. Choices are
 * handed on through static fields (opacity, selectedType, serviceType, onHour and the rest) and
 * through the package-named SharedPreferences, where the type sits under "your_int_key" and
 * opacity and brightness under "opacity" and "brightness". Seek bar progress becomes a stored
 * value through fixed factors: 2.55 for brightness and 2.2 for opacity. When online at creation,
 * it also loads a banner ad and, on a background task, a remote XML app list that fills the exit
 * dialog shown on Back.
 */
package com.midevex.bluelightfilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midevex.bluelightfilter.util.AppInfo;
import com.midevex.bluelightfilter.util.ConnectionDetector;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity {

    /**
     * Corner radius and border width handed to ImageTransform for every type thumbnail in
     * TypesAdapter.
     */
    public static int transformRadius = 20;
    public static int transformBorder = 2;
    /**
     * Filled only by AppListLoader.onPostExecute and created only in onCreate when connected, so
     * it stays null offline; exit() checks for null and for at least four entries before using it.
     */
    public static ArrayList<AppInfo> appList;
    /**
     * Static, so the switches stay reachable from the listeners and from any class in the package
     * after they are assigned in onCreate.
     */
    public static SwitchCompat filterToggle, timerToggle;
    public static boolean opacityChanged;
    /**
     * Set by the time picker callbacks in 24-hour form (0 to 23), unlike the 12-hour text shown in
     * onTimeText and offTimeText.
     */
    static int onHour, offHour, onMinute, offMinute;
    static boolean typeChanged, isActive;
    static int screenWidth, screenHeight;
    static Context appContext;
    static int opacity, selectedType;
    /**
     * Starts at -1, is forced to -1 on every countdown tick, and is restored from "your_int_key"
     * when the countdown ends or is paused.
     */
    static int serviceType = -1;
    static TextView playPauseText, onTimeText, offTimeText;
    /**
     * True means the next tap on playPauseLayout starts a fresh countdown; false means it pauses
     * the running one.
     */
    boolean timerStopped = true;
    int opacityValue, currentHour, currentMinute, currentSecond, displayWidth, displayHeight;
    String offTimeLabel, onTimeLabel;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TypesAdapter typesAdapter;
    /**
     * savedBrightness holds the system brightness read in onCreate and is written back on Back and
     * when the filter switch turns off.
     */
    int savedOpacity, savedBrightness, brightness;
    TextView autoTimerText;
    /**
     * Built when the activity is constructed on the main thread, so timerRunnable runs there and
     * may update views directly.
     */
    private Handler handler = new Handler();
    private Runnable timerRunnable;
    /**
     * Remaining countdown time in milliseconds, reset to 60000 on each start and reduced by 1000
     * per tick.
     */
    private long timerMillis = 60000;
    private Dialog exitDialog;
    private TimePicker timePicker;
    private String amPm = "";
    private RelativeLayout filterTextLayout, filterSubTextLayout, recyclerLayout, intensityLayout, brightnessLayout, intensitySeekLayout, brightnessSeekLayout, timeLayout, playPauseLayout, timesVisibleLayout;
    private ImageView intensityIcon, brightnessIcon, timeIcon, playPauseIcon;
    private TextView intensityText, brightnessText;
    private SeekBar opacitySeek, brightnessSeek;
    private RecyclerView typesRecycler;
    private int exitWidth, exitHeight;
    private Animation pulseAnimation;
    /**
     * Adapter positions index this array, and the same position is stored in prefs and in
     * TypeSelection.selected. Reordering it changes what saved positions point to.
     */
    private int[] typeDrawables = {
            R.drawable.red,
            R.drawable.purple,
            R.drawable.green,
            R.drawable.yellow,
            R.drawable.darkblue,
            R.drawable.orange,
            R.drawable.lightblue
    };
    private ConnectionDetector networkChecker;
    /**
     * Sampled once in onCreate; every later check, including onResume and Back, uses that
     * snapshot.
     */
    private Boolean connected = false;
    private Calendar calendar;

    static String toolsUrl = "http://apps.example/tools2.xml";
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread
     * after the task completes.
     */
    static NodeList appNodes;

    /**
     * Returns the value of the first child node of the first descendant with the given tag, so
     * <name>Foo</name> gives "Foo". A missing tag or an empty element throws on the null node.
     * onPostExecute catches that, and the apps still to be read are then skipped.
     */
    private static String getXmlText(String tag, Element element) {
        NodeList list = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = list.item(0);
        return node.getNodeValue();
    }

    /**
     * Puts a fresh banner AdView into banner_main; any exception is swallowed, leaving the layout
     * as it was.
     */
    private void loadBannerAd() {
        try {
            LinearLayout bannerLay = (LinearLayout) findViewById(R.id.banner_lay);
            bannerLay.setVisibility(View.VISIBLE);

            RelativeLayout bannerL = (RelativeLayout) findViewById(R.id.bannerspace_main);
            // Sets the spacer height to SplashScreen.dpToPx(5) pixels.
            bannerL.getLayoutParams().height = SplashScreen.dpToPx(5);
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_id));

            FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_main);
            // Clearing first means the calls from onCreate and later onResume leave only one
            // AdView in the container.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Same file, named after the package, that the type click handler and the countdown open
        // again to read and write "your_int_key".
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        appContext = getApplicationContext();
        DisplayMetrics dm = new DisplayMetrics();
        // Pixel size of the default display; most view sizes below are fractions of these two
        // values.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        networkChecker = new ConnectionDetector(getApplicationContext());
        connected = networkChecker.isConnectingToInternet();

        // Scales from 100% to 90% about the view centre over 300 ms, reversing forever. It is
        // shared by the four exit dialog images.
        pulseAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        if (connected)
            loadBannerAd();

        // The list must exist before the task runs, because onPostExecute adds to it without
        // creating it.
        if (connected) {
            appList = new ArrayList<>();
            appList.clear();
            AppListLoader xmlTask = new AppListLoader();
            //Download XML file from URL
            xmlTask.execute(toolsUrl);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//for hiding title
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitle(new SpannableStringBuilder(getResources().getString(R.string.app_name)));
        Date date = new Date();

        currentHour = date.getHours();
        currentMinute = date.getMinutes();
        currentSecond = date.getSeconds();

        // Runs before the views are wired, so the permission dialog may open over a screen that is
        // still being set up.
        checkDrawOverlayPermission(appContext);

        filterTextLayout = (RelativeLayout) findViewById(R.id.filtertext_layout);
        filterTextLayout.getLayoutParams().width = displayWidth;
        // Integer division: on a 1920-pixel-high display, 1920 / 9 = 213, then 213 / 2 = 106
        // pixels.
        filterTextLayout.getLayoutParams().height = (displayHeight / 9) / 2;

        filterSubTextLayout = (RelativeLayout) findViewById(R.id.filtersubtext_layout);
        filterSubTextLayout.getLayoutParams().width = displayWidth;
        filterSubTextLayout.getLayoutParams().height = (displayHeight / 9) / 2;

        filterToggle = (SwitchCompat) findViewById(R.id.filter_toggle);
        // Turning the switch off restores the saved brightness and zeroes opacity. Turning it on
        // does nothing here; the seek bars and type clicks turn it on.
        filterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    setScreenBrightness(savedBrightness);
                    opacity = 0;
                }
            }
        });

        recyclerLayout = (RelativeLayout) findViewById(R.id.recyclerview_layout);
        recyclerLayout.getLayoutParams().width = displayWidth;
        recyclerLayout.getLayoutParams().height = displayHeight / 5;

        typesRecycler = (RecyclerView) findViewById(R.id.typesrecyclerview);

        // One row scrolling horizontally, so the seven types form a single strip.
        StaggeredGridLayoutManager recyclerLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL);
        typesRecycler.setLayoutManager(recyclerLayoutManager);
        typesAdapter = new TypesAdapter();
        // The cache size equals the item count, so all seven bound item views are kept.
        typesRecycler.setItemViewCacheSize(typeDrawables.length);
        typesRecycler.setAdapter(typesAdapter);
        typesRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), typesRecycler, new RecyclerTouchListener.OnItemClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // Records the tapped type in selectedType and TypeSelection.selected and turns the
                // filter switch on.
                selectedType = position;
                TypeSelection.selected = position;
                filterToggle.setChecked(true);

                // serviceType follows the tap only while MyService.scheduleOver is true; otherwise
                // only selectedType changes.
                if (MyService.scheduleOver) {
                    serviceType = position;
                }
                typeChanged = false;

                // Saved under "your_int_key", the value the countdown and the pause branch restore
                // selectedType and serviceType from.
                SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                editor.putInt("your_int_key", position);
                editor.commit();

                // Rebinds every item so onBindViewHolder moves the highlighted border to the new
                // TypeSelection.selected.
                typesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        intensityLayout = (RelativeLayout) findViewById(R.id.intencity_layout);
        intensityLayout.getLayoutParams().width = displayWidth;
        intensityLayout.getLayoutParams().height = displayWidth / 4;

        intensityIcon = (ImageView) findViewById(R.id.intencityimg);
        intensityIcon.getLayoutParams().width = displayWidth / 15;
        intensityIcon.getLayoutParams().height = displayWidth / 15;

        intensitySeekLayout = (RelativeLayout) findViewById(R.id.intensityeekbar_layout);
        // On a 1080-pixel-wide display: 1080 / 4 = 270, times 2.9 = 783 pixels.
        intensitySeekLayout.getLayoutParams().width = (int) ((displayWidth / 4) * 2.9);
        intensitySeekLayout.getLayoutParams().height = displayWidth / 15;

        intensityText = (TextView) findViewById(R.id.intensity_progress);

        brightnessLayout = (RelativeLayout) findViewById(R.id.britness_layout);
        brightnessLayout.getLayoutParams().width = displayWidth;
        brightnessLayout.getLayoutParams().height = (int) (displayWidth / 4.5);


        brightnessIcon = (ImageView) findViewById(R.id.britnessimg);
        brightnessIcon.getLayoutParams().width = displayWidth / 15;
        brightnessIcon.getLayoutParams().height = displayWidth / 15;

        brightnessSeekLayout = (RelativeLayout) findViewById(R.id.britnessseekbar_layout);
        brightnessSeekLayout.getLayoutParams().width = (int) ((displayWidth / 4) * 2.9);
        brightnessSeekLayout.getLayoutParams().height = displayWidth / 15;

        brightnessText = (TextView) findViewById(R.id.britness_progress);

        timeIcon = (ImageView) findViewById(R.id.timeimg);
        timeIcon.getLayoutParams().width = displayWidth / 15;
        timeIcon.getLayoutParams().height = displayWidth / 15;

        playPauseText = (TextView) findViewById(R.id.playpausetext);

        playPauseIcon = (ImageView) findViewById(R.id.playpauseimg);
        playPauseIcon.getLayoutParams().width = displayWidth / 15;
        playPauseIcon.getLayoutParams().height = displayWidth / 15;

        autoTimerText = (TextView) findViewById(R.id.setAutotimertext);

        playPauseLayout = (RelativeLayout) findViewById(R.id.playpause_layout);
        playPauseLayout.getLayoutParams().width = displayWidth;
        playPauseLayout.getLayoutParams().height = displayHeight / 10;

        timesVisibleLayout = (RelativeLayout) findViewById(R.id.timesvisible_layout);
        timesVisibleLayout.getLayoutParams().width = displayWidth;
        timesVisibleLayout.getLayoutParams().height = (displayHeight / 9) / 2;

        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        timeLayout.getLayoutParams().width = displayWidth;
        timeLayout.getLayoutParams().height = displayHeight / 10;

        onTimeText = (TextView) findViewById(R.id.on_time);
        onTimeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        offTimeText = (TextView) findViewById(R.id.off_time);
        offTimeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        calendar = Calendar.getInstance();

        onTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker opens at the current time in 24-hour mode (last argument true).
                // showOnTime formats the display, while onHour and onMinute keep the 24-hour
                // values.
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                TimePickerDialog tp = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        showOnTime(hourOfDay, minute);
                        onHour = hourOfDay;
                        onMinute = minute;
                    }

                }, hour, minute, true);
                tp.setTitle("Select Time");
                tp.show();

            }
        });

        offTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                TimePickerDialog tp = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        showOffTime(hourOfDay, minute);
                        offHour = hourOfDay;
                        offMinute = minute;
                    }

                }, hour, minute, true);
                tp.setTitle("Select Time");
                tp.show();

            }
        });

        timerToggle = (SwitchCompat) findViewById(R.id.timer_togglebtn);
        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This switch only shows or hides the row holding the on and off times; it changes
                // no stored state.
                if (isChecked) {
                    timesVisibleLayout.setVisibility(View.VISIBLE);

                } else {
                    timesVisibleLayout.setVisibility(View.GONE);

                }
            }
        });

        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting always resets the countdown to 60 seconds.
                if (timerStopped) {
                    timerMillis = 60000;

                    startTimer();
                    playPauseIcon.setImageResource(R.drawable.pauseicon);
                    timerStopped = false;
                } else {

                    // Pausing drops the pending tick and puts both type fields back to the saved
                    // "your_int_key" value, default 0.
                    handler.removeCallbacks(timerRunnable);
                    SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    selectedType = prefs.getInt("your_int_key", 0);
                    serviceType = prefs.getInt("your_int_key", 0);
                    playPauseIcon.setImageResource(R.drawable.playicon);
                    playPauseText.setText("Pause 60s for app installation");

                    timerStopped = true;
                }
            }
        });

        opacitySeek = (SeekBar) findViewById(R.id.opacityseekbar);
        brightnessSeek = (SeekBar) findViewById(R.id.seek_bar);

        brightness = getScreenBrightness();
        savedBrightness = prefs.getInt("brightness", 1);
        // After this block savedBrightness always equals the current system brightness. For
        // example, a stored 1 (the first-run default) against a system value of 128 gets 128
        // written back.
        if (brightness != savedBrightness) {
            savedBrightness = brightness;
            prefsEditor.putInt("brightness", savedBrightness);
            prefsEditor.commit();
        }

        // Converts 0 to 255 into a percentage: 128 / 2.55 = 50.19, cast to 50. The progress is set
        // before the listener is attached, so this first placement neither turns the filter switch
        // on nor writes the brightness.
        brightnessSeek.setProgress((int) (brightness / 2.55));
        brightnessText.setText((int) (brightness / 2.55) + "%");

        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean boolValue) {

                // Any progress change from this point on turns the filter on, including calls to
                // setProgress.
                filterToggle.setChecked(true);

                // A progress of 40 gives 102 and 100 gives 255. setScreenBrightness ignores values
                // outside 0 to 255 or a missing write permission.
                brightness = (int) (progress * 2.55);
                brightnessText.setText(progress + "%");
                //Set the screen brightness
                setScreenBrightness(brightness);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        savedOpacity = prefs.getInt("opacity", 0);

        // Turns the stored opacity back into seek bar progress: 110 / 2.2 = 50. Set before the
        // listener, like the brightness bar.
        savedOpacity = (int) (savedOpacity / 2.2);

        opacitySeek.setProgress(savedOpacity);
        intensityText.setText(savedOpacity + "%");

        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean boolValue) {

                filterToggle.setChecked(true);

                // A progress of 50 gives 110; 100 gives 220.
                opacityValue = (int) (progress * 2.2);
                intensityText.setText(progress + "%");

                // Both values are static, so they are left for other code to read rather than
                // pushed anywhere from here.
                opacity = opacityValue;
                opacityChanged = true;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.btn_done) {
            // Saves values rebuilt from the seek bar positions, so progress 50 stores 127 and 110,
            // then closes the activity.
            prefsEditor.putInt("brightness", (int) (brightnessSeek.getProgress() * 2.55));

            Log.d(" opacity ", " opacityseekbar " + (int) (opacitySeek.getProgress() * 2.2));
            prefsEditor.putInt("opacity", (int) (opacitySeek.getProgress() * 2.2));
            prefsEditor.commit();
            finish();

            return true;
        }
        if (id == R.id.more) {

            try {
                if (connected) {
                    // Opens a store search. The connected snapshot decides between the store and
                    // the no-internet dialog, and a failing startActivity is caught and logged.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                    startActivity(intent);
                } else {
                    no_Internet_Dialouge();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (id == R.id.action_like) {

            if (connected) {
                // Opens this package's store page, or the no-internet dialog when offline at
                // creation.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
            } else {
                no_Internet_Dialouge();
            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the banner on every resume while the creation-time snapshot says connected.
     */
    protected void onResume() {
        if (connected)
            loadBannerAd();
        super.onResume();
    }

    public void setScreenBrightness(int brightnessValue) {

        // Without the write-settings permission, writing system settings throws.
        if (brightnessValue >= 0 && brightnessValue <= 255
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(appContext))) {
            Settings.System.putInt(
                    appContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightnessValue);

        }
    }

    /**
     * The third argument means 0 is returned when the setting is missing.
     */
    protected int getScreenBrightness() {
        // Return the current screen brightness
        return Settings.System.getInt(appContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void no_Internet_Dialouge() {
        AlertDialog.Builder builder;

        // On Lollipop and later the dialog uses the Material alert theme; both buttons just
        // dismiss it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Sorry No Internet Connection please try again later");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Builds and shows the exit dialog, sized from the screen and filled with the first four
     * remote apps when at least four have loaded.
     */
    public void exit() {

        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_layout1);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // On a 1080 x 1920 screen: exitWidth = 1080 - 108 = 972 and exitHeight = 1920 - 80 = 1840.
        exitWidth = screenWidth - (screenWidth / 10);
        exitHeight = screenHeight - (screenHeight / 24);

        LinearLayout lay1 = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
        lay1.getLayoutParams().height = (int) (exitHeight / 1.3);

        LinearLayout lay2 = (LinearLayout) exitDialog.findViewById(R.id.linear442);

        lay2.getLayoutParams().width = exitWidth;
        // With exitHeight 1840: 1840 / 10 = 184, plus (1840 / 12 = 153) x 4.5 = 688, giving 872
        // pixels.
        lay2.getLayoutParams().height = (exitHeight / 10 + (int) ((exitHeight / 12) * 4.5));

        LinearLayout lay3 = (LinearLayout) exitDialog.findViewById(R.id.linear22);
        lay3.getLayoutParams().width = exitWidth;
        lay3.getLayoutParams().height = (exitHeight / 12) * 6;

        RelativeLayout rel1 = (RelativeLayout) exitDialog.findViewById(R.id.real12);
        rel1.getLayoutParams().width = exitWidth;
        rel1.getLayoutParams().height = (int) ((exitHeight / 15) * 1.8);

        RelativeLayout rel2 = (RelativeLayout) exitDialog.findViewById(R.id.real22);
        rel2.getLayoutParams().width = exitWidth;
        rel2.getLayoutParams().height = (int) ((exitHeight / 15) * 1.5);

        View v1 = exitDialog.findViewById(R.id.view2);

        v1.getLayoutParams().width = exitWidth;
        v1.getLayoutParams().height = exitHeight / 11;

        ImageView img1 = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // With exitWidth 972, each image is 972 / 3 - 20 = 304 pixels square.
        img1.getLayoutParams().width = exitWidth / 3 - 20;
        img1.getLayoutParams().height = exitWidth / 3 - 20;

        ImageView img2 = (ImageView) exitDialog.findViewById(R.id.secondImage);
        img2.getLayoutParams().width = exitWidth / 3 - 20;
        img2.getLayoutParams().height = exitWidth / 3 - 20;

        ImageView img3 = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        img3.getLayoutParams().width = exitWidth / 3 - 20;
        img3.getLayoutParams().height = exitWidth / 3 - 20;

        ImageView img4 = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        img4.getLayoutParams().width = exitWidth / 3 - 20;
        img4.getLayoutParams().height = exitWidth / 3 - 20;

        Button exitbtn = (Button) exitDialog.findViewById(R.id.exitImage);
        exitbtn.getLayoutParams().width = exitWidth / 4;
        exitbtn.getLayoutParams().height = exitWidth / 6;

        Button canceltbtn = (Button) exitDialog.findViewById(R.id.cancelImage);
        canceltbtn.getLayoutParams().width = exitWidth / 4;
        canceltbtn.getLayoutParams().height = exitWidth / 6;

        img1.startAnimation(pulseAnimation);
        img2.startAnimation(pulseAnimation);
        img3.startAnimation(pulseAnimation);
        img4.startAnimation(pulseAnimation);

        TextView txt1 = (TextView) exitDialog.findViewById(R.id.firstText);
        TextView txt2 = (TextView) exitDialog.findViewById(R.id.secondText);
        TextView txt3 = (TextView) exitDialog.findViewById(R.id.thirdText);
        TextView txt4 = (TextView) exitDialog.findViewById(R.id.fourthText);

        // Names and icons are set only when four or more apps loaded; otherwise the texts and
        // images from the layout remain.
        if (appList != null) {
            if (appList.size() >= 4) {
                txt1.setText(appList.get(0).getAppName());
                txt2.setText(appList.get(1).getAppName());
                txt3.setText(appList.get(2).getAppName());
                txt4.setText(appList.get(3).getAppName());
            }
        }

        if (appList != null) {
            if (appList.size() >= 4) {
                Glide.with(getApplicationContext())
                        .load(appList.get(0).getImgUrl().toString())
                        .placeholder(R.drawable.ic_stub)
                        .error(R.mipmap.ic_launcher)
                        .into(img1);


                Glide.with(getApplicationContext())
                        .load(appList.get(1).getImgUrl().toString())
                        .placeholder(R.drawable.ic_stub)
                        .error(R.mipmap.ic_launcher)
                        .into(img2);

                Glide.with(getApplicationContext())
                        .load(appList.get(2).getImgUrl().toString())
                        .placeholder(R.drawable.ic_stub)
                        .error(R.mipmap.ic_launcher)
                        .into(img3);


                Glide.with(getApplicationContext())
                        .load(appList.get(3).getImgUrl().toString())
                        .placeholder(R.drawable.ic_stub)
                        .error(R.mipmap.ic_launcher)
                        .into(img4);

                img1.startAnimation(pulseAnimation);
                img2.startAnimation(pulseAnimation);
                img3.startAnimation(pulseAnimation);
                img4.startAnimation(pulseAnimation);
            }
        }



        // Click targets are wired only when connected and four apps exist. Each handler checks the
        // list size again at click time.
        if (connected) {
            if (appList != null) {
                if (appList.size() >= 4) {
                    img1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (appList != null) {
                                if (appList.size() >= 1) {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri
                                            .parse(appList.get(0).getAppUrl())));
                                }
                            }

                        }
                    });

                    img2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (appList != null) {
                                if (appList.size() >= 2) {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri
                                            .parse(appList.get(1).getAppUrl())));
                                }
                            }

                        }
                    });

                    img3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (appList != null) {
                                if (appList.size() >= 3) {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri
                                            .parse(appList.get(2).getAppUrl())));
                                }
                            }

                        }
                    });

                    img4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (appList != null) {
                                if (appList.size() >= 4) {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri
                                            .parse(appList.get(3).getAppUrl())));
                                }
                            }

                        }
                    });

                }
            }
        }

        canceltbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitDialog.dismiss();
            }
        });
        exitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                exitDialog.dismiss();
                MainActivity.this.finish();

            }
        });

        // Not cancelable, so only the Exit or Cancel button closes it.
        exitDialog.setCancelable(false);
        exitDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Opacity goes back to the stored value (default 1) and brightness to the value seen at
        // creation, before leaving or asking to leave.
        opacity = prefs.getInt("opacity", 1);
        setScreenBrightness(savedBrightness);
        if (connected) {
            exit();
        } else {
            finish();
        }
    }

    public void setTime(View v) {
        // Reads the picker's hour and minute and shows them as the on time through showOnTime's
        // 12-hour formatting.
        showOnTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    public void showOnTime(int hour, int min) {

        // Hour 0 becomes 12 AM, 12 stays 12 PM, and 15 becomes 3 PM. Minutes are not padded, so
        // (9, 5) gives "9:5 AM". amPm is a field shared with showOffTime.
        if (hour == 0) {
            hour += 12;
            amPm = "AM";
        } else if (hour == 12) {
            amPm = "PM";
        } else if (hour > 12) {
            hour -= 12;
            amPm = "PM";
        } else {
            amPm = "AM";
        }

        // The label keeps an "ON " prefix in a field, while the text view shows the time alone.
        onTimeLabel = "ON " + hour + ":" + min + " " + amPm;
        onTimeText.setText(hour + ":" + min + " " + amPm);

    }

    public void showOffTime(int hour, int min) {

        // Same 12-hour rules as showOnTime; (0, 30) gives "12:30 AM".
        if (hour == 0) {
            hour += 12;
            amPm = "AM";
        } else if (hour == 12) {
            amPm = "PM";
        } else if (hour > 12) {
            hour -= 12;
            amPm = "PM";
        } else {
            amPm = "AM";
        }

        // Kept with an "OFF " prefix in offTimeLabel; the view shows only the time.
        offTimeLabel = "OFF " + hour + ":" + min + " " + amPm;
        offTimeText.setText(hour + ":" + min + " " + amPm);

    }

    private void startTimer() {

        // Each tick subtracts a second, shows the rest, and keeps both type fields at -1 until the
        // count reaches zero.
        timerRunnable = new Runnable() {
            @Override
            public void run() {

                // The next tick is queued before the check. At zero the removeCallbacks below
                // cancels that queued repeat, which ends the loop.
                handler.postDelayed(this, 1000);
                timerMillis = timerMillis - 1000;
                if (timerMillis == 0) {
                    SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    selectedType = prefs.getInt("your_int_key", 0);
                    // At the end both type fields return to the saved "your_int_key" value,
                    // default 0.
                    serviceType = prefs.getInt("your_int_key", 0);

                    playPauseText.setText("00:00");
                    handler.removeCallbacks(timerRunnable);
                } else {
                    // 59000 ms shows "00:59"; 5000 ms shows "00:5", since seconds are not padded.
                    playPauseText.setText("00:" + (timerMillis / 1000) % 60);
                    selectedType = -1;
                    serviceType = -1;
                }

            }
        };

        // The first tick runs at once, so the display moves straight to 00:59 and the count
        // reaches zero after about 59 seconds.
        handler.postDelayed(timerRunnable, 0);
    }

    private void showOverlayDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_title);

        // 90% of... rather: width is displayWidth / 1.2, so 1080 pixels gives 900; height wraps
        // the content.
        dialog.getWindow().setLayout((int) (displayWidth / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout closeDialog = (LinearLayout) dialog.findViewById(R.id.viewroot);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
        Button exitBtn = (Button) dialog.findViewById(R.id.btn_exit);
        Button settingsBtn = (Button) dialog.findViewById(R.id.btn_settings);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exit closes the activity without starting MyService.
                MainActivity.this.finish();
            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MainActivity.this.getPackageName()));
                // Request code 2 is the one onActivityResult handles.
                startActivityForResult(intent, 2);
            }
        });

        dialog.show();
    }

    //check if we have draw over other permission or not
    public void checkDrawOverlayPermission(Context context) {
        Intent servIntent;
        /* check if we already  have permission to draw over other apps */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On M and later both grants are required; if either is missing the dialog opens and
            // the service is not started here.
            if (!Settings.canDrawOverlays(context) || !Settings.System.canWrite(context)) {
                showOverlayDialog();
            } else {
           /* permissions already granted, start main service */
                Log.v("App", "We already have permission for it.");
                servIntent = new Intent(MainActivity.this, MyService.class);
                startService(servIntent);
            }
        } else {
           /* below android m no runtime permission is needed, start main service */
            servIntent = new Intent(MainActivity.this, MyService.class);
            // Below M neither grant is checked and the service starts at once.
            startService(servIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "OnActivity Result.");
        //check if received result code is equal our requested code for draw permission
        if (requestCode == 2) {
            // With overlay access granted, the service starts only if writing settings is also
            // allowed. Otherwise the write-settings screen opens under the same code 2, so its
            // return re-enters this branch. Without overlay access nothing happens.
            if (Settings.canDrawOverlays(MainActivity.this)) {
                if (Settings.System.canWrite(MainActivity.this)) {
                    Intent servIntent = new Intent(MainActivity.this, MyService.class);
                    startService(servIntent);
                } else {
                    Intent intents = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.this.startActivityForResult(intents, 2);
                }
            }
        }
    }

    /**
     * Static task: it reads and writes only the static appNodes and appList, never the activity
     * instance.
     */
    public static class AppListLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {
                // The URL comes from the first execute argument, toolsUrl in onCreate.
                URL url = new URL(params[0]);

                //Get the DOM Builder Factory
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                //Get the DOM Builder
                DocumentBuilder builder = factory.newDocumentBuilder();

                //Load and Parse the XML document
                //document contains the complete XML as a Tree.
                InputStream stream = url.openStream();
                InputSource inSource = new InputSource(stream);
                Document document;
                // The finally block closes the stream whether or not parsing succeeds.
                try {
                    document = builder.parse(inSource);
                } finally {
                    stream.close();
                }

                // Normalizing merges adjacent text nodes, so getXmlText's first child holds the
                // whole text of each tag.
                document.getDocumentElement().normalize();

                // Every <app> element anywhere in the document, in document order, becomes the
                // source for appList.
                appNodes = document.getElementsByTagName("app");

            } catch (Exception e) {
                // Any download or parse failure is logged, and appNodes keeps whatever value it
                // already had.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (appNodes != null) {

                    // Runs on the main thread, so appList changes here do not race with exit(),
                    // which reads it on the same thread.
                    for (int temp = 0; temp < appNodes.getLength(); temp++) {
                        Node nNode = appNodes.item(temp);
                        // Skips text and comment nodes; only <app> elements yield entries.
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;
                            AppInfo app = new AppInfo();
                            app.setAppName(getXmlText("name", eElement));
                            app.setAppUrl(getXmlText("url", eElement));
                            app.setImgUrl(getXmlText("image", eElement));
                            // Order is kept, so the first four <app> elements become the four exit
                            // dialog tiles.
                            appList.add(app);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the seven colour types as square thumbnails and marks the selected one with a border.
     */
    class TypesAdapter extends RecyclerView.Adapter<TypesAdapter.TypeViewHolder> {
        /**
         * Fetched at construction, which happens in onCreate after setContentView.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public void onBindViewHolder(TypeViewHolder holder, final int position) {
            RelativeLayout mainlay = holder.borderLayout;
            // On a 1080-pixel-wide display the item is 1080 / 5 = 216, the border layout 1080 /
            // 5.2 = 207 and the image 1080 / 5.6 = 192 pixels.
            mainlay.getLayoutParams().width = (int) (displayWidth / 5.2);
            mainlay.getLayoutParams().height = (int) (displayWidth / 5.2);

            ImageView typeImage = holder.typeImage;
            typeImage.getLayoutParams().width = (int) (displayWidth / 5.6);
            typeImage.getLayoutParams().height = (int) (displayWidth / 5.6);

            Glide.with(getApplicationContext())
                    .load(typeDrawables[position])
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .bitmapTransform(new ImageTransform(MainActivity.this, transformRadius, transformBorder))
                    .into(typeImage);

            // Compares against TypeSelection.selected, not selectedType; the click handler sets
            // both to the same position.
            if (position == TypeSelection.selected) {
                holder.borderLayout.setBackgroundResource(R.drawable.newborder);
            } else {
                // Unselected items get a plain white background, replacing any border left from an
                // earlier bind of a recycled view.
                holder.borderLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.typesadapter_item, parent, false);

            view.getLayoutParams().width = displayWidth / 5;
            view.getLayoutParams().height = displayWidth / 5;

            return new TypeViewHolder(view);

        }

        @Override
        public int getItemCount() {
            // One item per entry in typeDrawables; the click position indexes the same array.
            return typeDrawables.length;
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {
            ImageView typeImage;
            RelativeLayout borderLayout;

            /**
             * Looks up the two views once per inflated item, so binding does not search the tree
             * again.
             */
            public TypeViewHolder(View itemView) {
                super(itemView);
                typeImage = (ImageView) itemView.findViewById(R.id.frameimg);
                borderLayout = (RelativeLayout) itemView.findViewById(R.id.border_layout);
            }
        }

    }

}
