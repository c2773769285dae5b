/*
 * Runs the app's real start path under Robolectric and reports the resulting screen as indented
 * text and as a PNG. Both waiting loops pair a real sleep with an equal advance of the main
 * looper, so timers on other threads and delayed posts move forward together. The view tree is
 * printed through print, and the decor view is drawn twice into one bitmap.
 */
package com.midevex.bluelightfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start, not a test (the README's start command runs it alone): Robolectric does the
 * host's part. It starts the manifest's launcher activity in the manifest's Application, lets the
 * splash run (real time for its ad timer, the looper's clock for its delays) until it starts
 * MainActivity, starts that, prints what the main screen shows and writes target/main-screen.png.
 * -DtoolsUrl=... points MainActivity.toolsUrl at the promoted-apps list server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The property replaces toolsUrl only when it is given; otherwise the field's current
        // value comes back as the default.
        MainActivity.toolsUrl = System.getProperty("toolsUrl", MainActivity.toolsUrl);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is taken from the launch intent, so whichever activity the manifest
        // marks as launcher is started; a manifest without one leaves launch null.
        Activity splash = (Activity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next;
        // The loop has no count limit: it ends only once the splash has started an activity, and
        // that intent is then used to build MainActivity.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Thirty rounds give about three seconds of real and looper time for the main screen's
        // loads and posts to settle before anything is printed.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        System.out.println("Screen: " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // Glide's cross-fade
        // Drawing again after the extra second captures images whose fade had not finished at the
        // first draw.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids with a nonzero top byte are looked up as resource names; ids without one, such
        // as generated ids, have no entry, and the lookup would throw.
        boolean named = view.getId() != View.NO_ID && (view.getId() & 0xff000000) != 0;
        String id = named ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + view.getClass().getSimpleName() + text);
        // Children are printed depth-first, each level two spaces deeper; an invisible or gone
        // view hides its whole subtree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
