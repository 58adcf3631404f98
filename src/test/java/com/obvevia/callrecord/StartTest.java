/*
 * Drives a fresh install's start under Robolectric with native drawing and a paused main looper.
 * It reads the launcher activity from the manifest's launch intent, builds it, taps agree on the
 * privacy dialog, checks that the splash screen then asks for MainActivity, and builds that
 * activity from the captured intent. Because the looper is paused, posted work runs only when the
 * test idles the main looper, so each wait is explicit. screenshot composites one or more views
 * onto one bitmap per screen.
 */
package com.obvevia.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obvevia.callrecord.ui.MainActivity;
import com.obvevia.callrecord.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the Application from the manifest, then the launcher activity, as on a phone. Writes
 * a PNG of each screen it passes under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void freshInstallAgreesAndLandsOnMainScreen() throws Exception {
        // Every HTTP request made by the screens below goes to a closed local port, so network
        // work fails locally instead of leaving the machine.
        TestState.offline();
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.instance);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity,
        // which fails the test before the equality check.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, launcher);

        // setup() drives create, start and resume, so any dialog the splash shows while starting
        // exists once this returns.
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // getLatestDialog gives the most recently shown dialog, or null if none was shown, in
        // which case the next line fails with a NullPointerException.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The splash decor is the base layer and the dialog is drawn centred over it.
        screenshot("1-splash-privacy", splash.getWindow().getDecorView(), privacy.getWindow().getDecorView());

        privacy.findViewById(R.id.tv_agree).performClick();
        // With the paused looper, work posted by the click runs only here, including delayed work
        // due within the one second advanced.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric does not launch the next activity; it records the intent, and this call
        // returns it and removes it from the queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent passes along any extras the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets main-looper tasks due within 500 ms run before the view is looked up and drawn.
        ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(main.findViewById(R.id.recordList));
        screenshot("2-main", main.getWindow().getDecorView());
    }

    static void screenshot(String name, View... layers) throws Exception {
        View base = layers[0];
        // A root that was never laid out reports 0, so a 1080 by 1920 canvas is used instead.
        int width = base.getRootView().getWidth() > 0 ? base.getRootView().getWidth() : 1080;
        int height = base.getRootView().getHeight() > 0 ? base.getRootView().getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View layer : layers) {
            // A layer with no width has not been laid out, so it is measured to at most nine
            // tenths of the canvas width and the full height, then laid out at the origin.
            if (layer.getWidth() == 0) {
                layer.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                layer.layout(0, 0, layer.getMeasuredWidth(), layer.getMeasuredHeight());
            }
            canvas.save();
            // Each layer is centred horizontally; only non-base layers are centred vertically too.
            // For example, a 972-pixel-wide dialog on a 1080-pixel canvas is shifted by 54.
            canvas.translate((width - layer.getWidth()) / 2f, layer == base ? 0 : (height - layer.getHeight()) / 2f);
            layer.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
