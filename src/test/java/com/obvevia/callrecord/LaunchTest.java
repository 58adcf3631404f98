/*
 * Robolectric tests with a paused main looper covering the splash consent dialog and the delayed
 * jump to MainActivity. They also cover tab switching, lazy fragment loading, the double-back exit
 * window, the crash handler and the logger's day files. idle moves the main looper's virtual clock
 * forward, so timed posts run only when a test calls it. Each test starts from TestState.reset.
 */
package com.obvevia.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;


import com.obvevia.callrecord.ui.MainActivity;
import com.obvevia.callrecord.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.ad.AdManager;
import app.ad.RewardHolder;
import app.crash.CrashHandler;
import app.ui.dialog.RecordFragment;
import app.ui.dialog.RecordSettingsFragment;
import json.serializer.AdUtils;
import util.Logger;
import util.PrefsHelper;

/**
 * Issue 3: launch, privacy consent, main screen, crash and file logs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms milliseconds of virtual time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstLaunchAgreeStoresConsentStartsAdsAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        // The consent text must hold exactly two links, the user agreement first and the privacy
        // policy second.
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), URLSpan.class);
        assertEquals(2, links.length);
        assertTrue(links[0].getURL().endsWith("callrecord_yhxy.html"));
        assertTrue(links[1].getURL().endsWith("callrecord_yszc.html"));
        // The dialog cannot be cancelled, so back on the splash leaves it showing.
        assertFalse(shadowOf(dialog).isCancelable());
        splash.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_agree).performClick();
        // Agreeing stores isFirst as false, which reads as true when absent, and initializes both
        // SDKs.
        assertFalse(PrefsHelper.getInstance(splash).getBoolean("isFirst", true));
        assertTrue(AdManager.initialized);
        assertTrue(RewardHolder.sdkInitialized);
        // The jump to MainActivity must land after 900 ms and by 1100 ms.
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchDeclineEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_decline).performClick();
        assertTrue(splash.isFinishing());
        // Declining both finishes the splash and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void laterLaunchRunsSplashAdFlowThenOpensMain() {
        // Consent is already stored and the SDK initialized, so no dialog appears and the splash
        // ad flow runs instead.
        TestState.accepted();
        AdManager.initSdk(App.instance);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // back is swallowed on the splash
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Nothing starts by 1100 ms, and MainActivity has started by 1300 ms.
        idle(200 + 900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jumpWithoutAdsWaitsASecondAndAPausedSplashWaitsForResume() {
        TestState.accepted();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // While paused the splash does not jump even after 1300 ms. The jump comes only after
        // resume, within the following 3100 ms.
        controller.pause();
        idle(1300);
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.resume();
        idle(3100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchBothWaysAndTheListKeepsWorking() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        RecordFragment records = main.homeFragment;
        assertTrue(records.isVisible());
        // The visible home list has loaded. The hidden settings fragment still waits to load.
        assertFalse(records.needsLoad);
        RecordSettingsFragment settings = main.settingsFragment;
        assertTrue(settings.needsLoad);
        // Two rounds check that switching works in both directions more than once.
        for (int i = 0; i < 2; i++) {
            main.bottomNavigation.setSelectedItemId(R.id.fragment_settings);
            idle(100);
            assertTrue(settings.isVisible());
            assertFalse(settings.needsLoad);
            assertFalse(records.isVisible());
            main.bottomNavigation.setSelectedItemId(R.id.fragment_service);
            idle(100);
            assertTrue(records.isVisible());
            assertFalse(settings.isVisible());
            // a button of the list still answers: the toggle opens the permission dialog
            records.toggleFab.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void lazyFragmentLoadsOnlyOnceMarkedVisible() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordSettingsFragment fragment = new RecordSettingsFragment();
        // commitNow adds the fragment synchronously. needsLoad stays true until
        // setUserVisibleHint(true) marks it visible.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container2, fragment).commitNow();
        assertTrue(fragment.needsLoad);
        fragment.setUserVisibleHint(true);
        assertFalse(fragment.needsLoad);
    }

    @Test
    public void firstBackShowsHintAndArmsTheFlagForTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press returns false, shows the exit hint and sets exitFlag. The flag is
        // cleared once 2100 ms pass, so the window is at most that long.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.exitFlag);
        idle(2100);
        assertFalse(MainActivity.exitFlag);
    }

    @Test
    public void crashWritesTraceAndEndsTheProcess() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The handler is called directly rather than by throwing, so the test thread survives and
        // can inspect the result.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Exactly one trace file with a .tmp name must appear in "logs" under the files directory.
        File[] logs = new File(App.instance.getFilesDirPath(), "logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".tmp"));
        assertTrue(read(logs[0]).contains("IllegalStateException: boom"));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void loggerAppendsToTheDayFile() {
        Logger.info("TAG", "first", 1);
        Logger.error("TAG", "second");
        // The day file is named by the yyyyMMdd date plus ".log". Each line holds a level letter,
        // the tag, and the arguments joined by a full-width comma.
        File day = new File(AdUtils.getLogDir(), new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        String text = read(day);
        assertTrue(text.contains("I/TAG: first，1"));
        assertTrue(text.contains("E/TAG: second"));
    }

    static String read(File file) {
        try {
            // Read errors become an AssertionError, so callers need not declare checked
            // exceptions.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
