/*
 * Robolectric tests with a paused main looper that drive MainActivity's home RecordFragment, its
 * dialogs and its floating window. When the app starts RecordService, the shadow application only
 * records the intent. deliver pops that intent and runs onStartCommand on a RecordService
 * controller, so each state change reaches the service in a controlled order. Posted work runs
 * only when a test idles the looper, either directly or through the click and tap helpers. The
 * tests check the permission dialogs, the accessibility prompt, calls recorded from off-hook to
 * idle, recovery after a failed call, the stored format, the auto_record switch, and the floating
 * window's taps and drag snapping.
 */
package com.obvevia.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.obvevia.callrecord.service.AnyCallListenerService;
import com.obvevia.callrecord.service.RecordService;
import com.obvevia.callrecord.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.ui.dialog.RecordFragment;
import json.serializer.AdUtils;
import overlay.TipsWindow;
import util.PrefsHelper;

/**
 * Issue 6: permissions, call recording and the floating record window.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CallRecordTest {
    MainActivity main;
    RecordFragment fragment;
    ServiceController<RecordService> recordService;
    /**
     * Raised by one for each delivered intent, so every startCommand gets a new start id, as the
     * system gives.
     */
    int startId;

    @Before
    public void setUp() {
        // Shared state is reset and the microphone installed before the activity is built. setup()
        // runs create, start and resume at once, so anything those read must already be in place.
        TestState.reset();
        TestState.Microphone.install();
        // Overlay permission starts refused, so the floating-window tests must first go through
        // the dialog that asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = main.homeFragment;
        // Only create runs here. Each command arrives later through deliver.
        recordService = Robolectric.buildService(RecordService.class).create();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // In paused looper mode, work posted by the button handler waits until the main looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    void grantRecordingPermissions() {
        // Granting on the shadow application makes the app's own permission checks return granted
        // from now on.
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    static void connectAccessibility() {
        AnyCallListenerService service = Robolectric.buildService(AnyCallListenerService.class).create().get();
        // Robolectric's create does not call onServiceConnected, and AccessibilityService declares
        // it protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }

    /** Hands the intent the app sent to its RecordService, as the system would. */
    Intent deliver() {
        // Each call pops the oldest service intent the app started. Null means it started none
        // since the last pop.
        Intent intent = shadowOf(App.instance).getNextStartedService();
        assertNotNull(intent);
        assertEquals(RecordService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and a fresh start id, as the system would pass them to onStartCommand.
        recordService.withIntent(intent).startCommand(0, ++startId);
        return intent;
    }

    void waitForRecordings(int count) throws Exception {
        // The check is retried until the adapter holds exactly count items, so a list that is
        // still rescanning does not fail the test early.
        RecordListTest.waitFor(() -> fragment.recordAdapter.getItemCount() == count);
    }

    /** The next activity the screen started with this action (permission requests show up too). */
    Intent started(String action) {
        // Each getNextStartedActivity call consumes one intent. Intents before the match are
        // dropped, so a later call with the same action only sees newer starts.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    String[] askThroughTheToggle() {
        fragment.toggleFab.performClick();
        // Without both permissions the panel stays hidden and an explanation dialog appears. Its
        // positive button triggers the permission request.
        assertEquals(View.GONE, fragment.optionsPanel.getVisibility());
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        return shadowOf(main).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void toggleOpensThePanelOnlyWithBothPermissions() {
        String[] asked = askThroughTheToggle();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[1]);
        // The result is handed over directly with the microphone denied and phone state granted.
        // Any denial leads to a dialog whose positive button opens this app's details page,
        // addressed by a package: URI.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:" + main.getPackageName(), started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());

        asked = askThroughTheToggle();
        // The shadow is granted first so the app's later checks agree with the result passed next.
        grantRecordingPermissions();
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // With both permissions granted but overlays still not allowed, the next dialog leads to
        // the overlay permission screen for this package.
        assertEquals("package:" + main.getPackageName(), started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).getDataString());

        // With both permissions held, the toggle now only shows and hides the panel.
        fragment.toggleFab.performClick();
        assertEquals(View.VISIBLE, fragment.optionsPanel.getVisibility());
        fragment.toggleFab.performClick();
        assertEquals(View.GONE, fragment.optionsPanel.getVisibility());
    }

    @Test
    public void withoutTheAccessibilityServiceCallOptionAsksToEnableIt() {
        // No accessibility service has connected yet, so the call option has to ask for one.
        assertNull(AnyCallListenerService.getInstance());
        fragment.fabSecondary.performClick();
        AlertDialog dialog = latestDialog();
        // AlertDialog has no public title getter, so the title is read through its controller
        // field mAlert.
        assertEquals(main.getString(R.string.mode), ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mTitle").toString());
        assertEquals(main.getString(R.string.mode_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        started("android.settings.ACCESSIBILITY_SETTINGS");

        // Once the service connects, both static getters return values, and the call option is
        // expected to stop asking.
        connectAccessibility();
        assertNotNull(AnyCallListenerService.getInstance());
        assertNotNull(AnyCallListenerService.getContext());
    }

    @Test
    public void callIsRecordedFromOffHookToIdleAndListed() throws Exception {
        grantRecordingPermissions();
        connectAccessibility();
        fragment.fabSecondary.performClick();
        // With both permissions and the service in place, the secondary button opens the dialer
        // instead of a dialog.
        started(Intent.ACTION_DIAL);
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("start_record", deliver().getAction());
        // Roughly 1200 ms of recording runs before the call ends.
        RecordScreenTest.run(1200);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("stop_record", deliver().getAction());
        waitForRecordings(1);
        String name = fragment.recordAdapter.records.get(0).getName();
        // The name must be a fixed prefix, eight date digits, six time digits and .wav.
        assertTrue(name, name.matches("通话录音-\\d{8}-\\d{6}\\.wav"));
        File wav = new File(AdUtils.getVoiceDir(), name);
        // A canonical WAV header is 44 bytes, so the data-size field must equal the file length
        // minus 44. For example, an 8044-byte file must declare 8000.
        assertEquals(wav.length() - 44, RecordScreenTest.dataSizeField(wav));
        // Over 8000 bytes rules out a file holding little more than its header.
        assertTrue(wav.length() > 8000);
        // The canonical path is used because /proc/self/fd links resolve to real paths.
        assertEquals(0, openDescriptorsOn(wav.getCanonicalPath()));
    }

    /** How many of this process's open file descriptors point at the file (or its deleted copy). */
    static int openDescriptorsOn(String path) throws Exception {
        int count = 0;
        // Each entry under /proc/self/fd on Linux is a symbolic link to the open target.
        // startsWith rather than equals also matches the suffix the kernel appends to a deleted
        // file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // An IOException means the descriptor closed between the listing and the read.
                count += java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().startsWith(path) ? 1 : 0;
            } catch (java.io.IOException closedMeanwhile) {
                // not open any more
            }
        }
        return count;
    }

    @Test
    public void aCallThatCouldNotBeRecordedDoesNotBlockTheNext() throws Exception {
        grantRecordingPermissions();
        connectAccessibility();
        fragment.fabSecondary.performClick();
        // The first call runs without the microphone, so its recording fails. The idle state still
        // sends a stop and clears CallStateDispatcher's recording flag. The second call, 800 ms
        // long, must then produce the only listed recording.
        shadowOf(App.instance).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call(0);
        grantRecordingPermissions();
        call(800);
        waitForRecordings(1);
    }

    /** A call that lasts the given time, each state change handed on to the RecordService. */
    void call(long ms) throws Exception {
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // Each setCallState reaches CallStateDispatcher, which starts RecordService. deliver then
        // hands the intent over and fails if none was sent.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        deliver();
        RecordScreenTest.run(ms);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        deliver();
    }

    @Test
    public void callInStoredFormatAndNotRecordedWhenAutoRecordIsOff() throws Exception {
        grantRecordingPermissions();
        connectAccessibility();
        // The stored ".mp3" format must be the one used by the call recording that starts next.
        PrefsHelper.getInstance(main).putString("record_format", ".mp3");
        fragment.fabSecondary.performClick();
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        deliver();
        RecordScreenTest.run(800);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        deliver();
        waitForRecordings(1);
        File mp3 = new File(fragment.recordAdapter.records.get(0).getPath());
        // The file can appear in the list before the encoder has written its bytes, so this waits
        // for a non-empty file.
        RecordListTest.waitFor(() -> mp3.length() > 0);
        byte[] head = java.nio.file.Files.readAllBytes(mp3.toPath());
        assertTrue(mp3.getName().endsWith(".mp3"));
        // An MP3 frame begins with the sync byte 0xFF, so the file must open directly with audio
        // frames.
        assertEquals((byte) 0xFF, head[0]);

        // commit writes synchronously, so the dispatcher's next read sees auto_record as false.
        PrefsHelper.preferences.edit().putBoolean("auto_record", false).commit();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Neither state change may start the service. Off-hook skips the start, and since
        // recording stayed false, idle sends no stop.
        assertNull(shadowOf(App.instance).getNextStartedService());
    }

    @Test
    public void floatingWindowNeedsOverlayPermissionThenRecordsByTaps() throws Exception {
        grantRecordingPermissions();
        // Overlays are still refused here, so the overlay button's dialog leads to the overlay
        // permission screen.
        fragment.fabOverlayPermission.performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed but no accessibility service, the service button asks to open
        // accessibility settings. After the service connects, the same button shows the
        // TipsWindow.
        fragment.fabServicePermission.performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        started("android.settings.ACCESSIBILITY_SETTINGS");
        connectAccessibility();
        fragment.fabServicePermission.performClick();
        TipsWindow window = TipsWindow.getInstance();
        assertTrue(window.isShowing.get());
        // The shadow window manager lists the views actually added, which shows the window is on
        // screen and later removed.
        ShadowWindowManagerImpl windows = Shadow.extract(window.windowManager);
        assertTrue(windows.getViews().contains(window.view));
        // Showing the window starts RecordService with an intent that has no action.
        assertNull(deliver().getAction());

        tap(window.view);
        // The first tap changes the title to the recording-in-progress text and sends
        // start_record.
        assertEquals("录音中,点击停止", ((TextView) window.view.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("start_record", deliver().getAction());
        RecordScreenTest.run(1000);
        // The second tap sends stop_record, shows a toast, hides the window and removes its view.
        tap(window.view);
        assertEquals("stop_record", deliver().getAction());
        assertEquals("录音结束，可返回通话录音Pro查看", ShadowToast.getTextOfLatestToast());
        assertFalse(window.isShowing.get());
        assertFalse(windows.getViews().contains(window.view));
        // Virtual time moves on 1500 ms before the list is polled for the saved file.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitForRecordings(1);
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, so the window reads a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void floatingWindowDragsAndSnapsToTheNearerSide() {
        ShadowSettings.setCanDrawOverlays(true);
        connectAccessibility();
        fragment.fabOverlayPermission.performClick();
        View view = TipsWindow.getInstance().view;
        ShadowLooper.idleMainLooper();
        int startX = ((WindowManager.LayoutParams) view.getLayoutParams()).x;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // The view is moved by -30 in x and +20 in y. The window's x follows the finger
        // immediately, so it must be startX - 30.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 270, 320, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 270, 320, 0));
        assertEquals(startX - 30, x(view));
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // The expected snap target is the right edge (width minus the view's width) when x lies
        // past half the screen width, and 0 otherwise.
        int side = x(view) > width / 2 ? width - view.getWidth() : 0;
        // No snap has happened after 900 ms. After another 600 ms, 1500 ms in all, x must sit on
        // the chosen side.
        ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(startX - 30, x(view));
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(side, x(view));
    }

    static int x(View view) {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).x;
    }

    @Test
    public void autoRecordSwitchIsStoredAndShownAgain() {
        // Selecting the settings tab and idling the looper creates the settings fragment's view.
        main.bottomNavigation.setSelectedItemId(R.id.fragment_settings);
        ShadowLooper.idleMainLooper();
        SwitchCompat autoSwitch = main.settingsFragment.getView().findViewById(R.id.switch_record);
        // The switch starts checked because auto_record defaults to true when it is absent.
        assertTrue(autoSwitch.isChecked());
        autoSwitch.performClick();
        assertFalse(PrefsHelper.getInstance(main).getBoolean("auto_record", true));

        // A freshly built activity must read the stored false and show the switch unchecked.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.bottomNavigation.setSelectedItemId(R.id.fragment_settings);
        ShadowLooper.idleMainLooper();
        assertFalse(((SwitchCompat) again.settingsFragment.getView().findViewById(R.id.switch_record)).isChecked());
    }
}
