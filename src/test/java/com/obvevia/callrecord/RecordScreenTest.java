/*
 * Robolectric tests for the recording screen and the recorder service it drives.
 * CommonRecordActivity is reached through the list's button; its commands to RecordService are
 * recorded as started service intents, which deliver forwards to one service controller created
 * per test. A fake microphone from TestState feeds audio in real time, so run keeps idling the
 * paused main looper for a wall-clock span while recording threads work. The action_type values
 * seen are 1 to start, 4 on the second record click, 3 on the third, and 2 from the pause button
 * or back, after which the file is finished and the naming dialog shows.
 */
package com.obvevia.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.ui.CommonRecordActivity;
import com.obvevia.callrecord.ui.MainActivity;
import com.zlw.main.recorderlib.recorder.RecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.ad.AdManager;
import app.ui.dialog.RecordFragment;
import json.serializer.AdUtils;
import util.PrefsHelper;

/**
 * Issue 5: the recording screen and the recorder library replacement.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecordScreenTest {
    /**
     * Its delivered counter holds the bytes handed out so far, which the tests compare with what
     * reached the file.
     */
    TestState.Microphone microphone;
    ServiceController<RecordService> service;
    /**
     * Incremented on each delivery, so every startCommand gets a distinct start id, as the system
     * gives.
     */
    int startId;

    @Before
    public void setUp() {
        TestState.reset();
        microphone = TestState.Microphone.install();
        service = Robolectric.buildService(RecordService.class).create();
    }

    /**
     * Goes through the list's primary button, so the test also checks which screen that button
     * launches.
     */
    CommonRecordActivity openFromList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.homeFragment.fabPrimary.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonRecordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonRecordActivity.class, intent).setup().get();
    }

    /** Hands the intent the screen sent to the recorder service, as the system would. */
    Intent deliver() {
        // Fails when the screen sent nothing. Each call takes one queued start, so calls must
        // match the screen's commands one for one.
        Intent intent = shadowOf(App.instance).getNextStartedService();
        assertNotNull(intent);
        service.withIntent(intent).startCommand(0, ++startId);
        return intent;
    }

    /**
     * Idles the looper every 10 ms for ms of wall time, then once more, so callbacks posted at the
     * very end of the span also run.
     */
    static void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The drawable resource the record button's background came from shows which state the screen
     * is in.
     */
    static int backgroundOf(CommonRecordActivity activity) {
        return shadowOf(activity.recordButton.getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the 44-byte canonical WAV header: RIFF at 0, the RIFF size at 4, WAVE at 8, the sample
     * rate at 24 and the data size at 40. For a 32044-byte file, the RIFF size must be 32036;
     * callers then check that the returned size is 32000, the length minus 44.
     */
    static int dataSizeField(File wav) throws Exception {
        byte[] header = new byte[44];
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            file.readFully(header);
        }
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(header, 8, 4, "US-ASCII"));
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(wav.length() - 8, b.getInt(4));
        assertEquals(16000, b.getInt(24));
        return b.getInt(40);
    }

    @Test
    public void recordPauseResumeStopThenNameTheFileAndFindItInTheList() throws Exception {
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommonRecordActivity activity = openFromList();

        activity.recordButton.performClick();
        Intent start = deliver();
        assertEquals(1, start.getIntExtra("action_type", 0));
        String path = start.getStringExtra("path");
        // A new recording gets a fixed prefix, an 8-digit group, a 6-digit group and the .wav
        // extension inside the voice directory.
        assertTrue(path, path.matches(AdUtils.getVoiceDir() + "/录音-\\d{8}-\\d{6}\\.wav"));
        run(600);
        // After 600 ms the button shows the recording selector, and the wave view has received
        // data.
        assertEquals(R.drawable.selector_play_btn, backgroundOf(activity));
        assertNotNull(activity.audioView.waveData);

        activity.recordButton.performClick();
        assertEquals(4, deliver().getIntExtra("action_type", 0));
        // The bytes delivered during the pause are measured so they can be left out of the data
        // size allowed below.
        long pausedAt = microphone.delivered.get();
        run(1000);
        long pausedBytes = microphone.delivered.get() - pausedAt;

        activity.recordButton.performClick();
        assertEquals(3, deliver().getIntExtra("action_type", 0));
        run(2700);
        // About 2.7 s of recording after the resume must advance the seconds counter and show a
        // time from 00:01 to 00:09.
        assertTrue(activity.seconds.get() >= 1);
        assertTrue(activity.timeText.getText().toString().matches("00:0[1-9]"));

        activity.pauseButton.performClick();
        assertEquals(2, deliver().getIntExtra("action_type", 0));
        run(500);
        File file = new File(path);
        int dataSize = dataSizeField(file);
        assertEquals(file.length() - 44, dataSize);
        // The data size cannot exceed the audio delivered outside the pause, with 4096 bytes of
        // slack; a recorder that kept writing while paused would break this bound.
        assertTrue(dataSize > 0 && dataSize <= microphone.delivered.get() - pausedBytes + 4096);

        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = RecordListTest.findEditText(naming.getWindow().getDecorView());
        input.setText("meeting");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Accepting a name shows the save toast, closes the screen and renames the recording to
        // the chosen name plus .wav.
        assertTrue(activity.isFinishing());
        File named = new File(AdUtils.getVoiceDir(), "meeting.wav");
        assertTrue(named.exists());

        // A fresh main screen lists the renamed recording as its only item.
        RecordFragment list = Robolectric.buildActivity(MainActivity.class).setup().get().homeFragment;
        RecordListTest.waitFor(() -> list.recordAdapter.getItemCount() == 1
                && "meeting.wav".equals(list.recordAdapter.records.get(0).getName()));
    }

    @Test
    public void storedFormatGivesMp3FramesOrRawPcm() throws Exception {
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (String format : new String[]{".mp3", ".pcm"}) {
            // The stored record_format preference picks the file extension and encoding on each
            // pass of the loop.
            PrefsHelper.getInstance(App.instance).putString("record_format", format);
            CommonRecordActivity activity = openFromList();
            activity.recordButton.performClick();
            String path = deliver().getStringExtra("path");
            assertTrue(path.endsWith(format));
            run(800);
            activity.pauseButton.performClick();
            deliver();
            run(700);
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            if (format.equals(".mp3")) {
                // An MP3 frame starts with 11 set sync bits: all of the first byte and the top
                // three bits of the second. The file must stay under 8000 bytes, a quarter of
                // 32000.
                assertEquals((byte) 0xFF, bytes[0]);
                assertEquals(0xE0, bytes[1] & 0xE0);
                assertTrue(bytes.length < 32000 / 4);
            } else {
                // Raw PCM has no RIFF header, an even byte count and more than 4096 bytes.
                assertTrue(bytes.length > 4096 && bytes.length % 2 == 0);
                assertTrue(new String(bytes, 0, 4, "US-ASCII"), !new String(bytes, 0, 4, "US-ASCII").equals("RIFF"));
            }
            AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
            // The negative button discards the recording and deletes its file.
            naming.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!new File(path).exists());
        }
    }

    @Test
    public void backOnAPausedRecordingStopsItAndFinishesTheWav() throws Exception {
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommonRecordActivity activity = openFromList();
        activity.recordButton.performClick();
        String path = deliver().getStringExtra("path");
        run(600);
        activity.recordButton.performClick();
        assertEquals(4, deliver().getIntExtra("action_type", 0));
        // Back on a paused recording sends the stop command instead of closing the screen.
        activity.onBackPressed();
        assertEquals(2, deliver().getIntExtra("action_type", 0));
        assertTrue(!activity.isFinishing());
        run(500);
        File file = new File(path);
        assertEquals(file.length() - 44, dataSizeField(file));
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(naming.isShowing());

        File taken = new File(AdUtils.getVoiceDir(), "taken.wav");
        // A file already holding the entered name makes the rename fail; it keeps its 10 bytes,
        // and the screen stays open with the recording.
        Files.write(taken.toPath(), new byte[10]);
        RecordListTest.findEditText(naming.getWindow().getDecorView()).setText("taken");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertEquals(10, taken.length());
        assertTrue(file.exists() && !activity.isFinishing());
    }

    @Test
    public void closingTheScreenEndsItsTicker() throws Exception {
        ActivityController<CommonRecordActivity> screen = Robolectric.buildActivity(CommonRecordActivity.class).setup();
        screen.pause().stop().destroy();
        // Destroying the screen must shut its executor down so that it terminates within three
        // seconds.
        assertTrue(screen.get().executor.awaitTermination(3, TimeUnit.SECONDS));
    }

    @Test
    public void deniedMicrophoneShowsTheSettingsDialog() {
        CommonRecordActivity activity = openFromList();
        activity.recordButton.performClick();
        // Without the permission granted, the click requests it instead of sending a start.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed in directly with request code 1; the screen then offers the settings
        // dialog and never starts the service.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_permission_setting), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(null, shadowOf(App.instance).getNextStartedService());
    }

    @Test
    public void bannerAnswersNoAdAndTheScreenStaysUsable() throws Exception {
        AdManager.initSdk(App.instance);
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommonRecordActivity activity = openFromList();
        // The banner container holds one child with no ad, and recording still starts and stops
        // afterwards.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.adTopLayout)).getChildCount());
        ShadowLooper.idleMainLooper();
        activity.recordButton.performClick();
        assertEquals(1, deliver().getIntExtra("action_type", 0));
        activity.pauseButton.performClick();
        deliver();
        run(300);
    }
}
