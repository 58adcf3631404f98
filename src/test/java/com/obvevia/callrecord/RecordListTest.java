/*
 * Robolectric tests for the recordings list on the home screen. Each test writes files straight
 * into the voice directory, opens MainActivity and drives the list fragment's views, dialogs and
 * adapter. Because the looper is paused, the helpers advance the main looper by hand, and waitFor
 * polls a condition while idling it, which lets background scans and exports finish before
 * assertions run. openList must come before row, since rows exist only after its forced measure
 * and layout. FakeMediaStore answers the media provider calls that exports make, configured
 * through static fields that install sets before a screen is opened.
 */
package com.obvevia.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvevia.callrecord.ui.AudioPlayActivity;
import com.obvevia.callrecord.ui.HelpActivity;
import com.obvevia.callrecord.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ad.AdManager;
import app.ui.adapter.RecordListAdapter;
import app.ui.dialog.RecordFragment;
import event.RecordFinishedEvent;
import json.serializer.AdUtils;

/**
 * Issue 4: the recordings list and what it offers, on files the test writes into the voice
 * directory.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecordListTest {
    /**
     * Resolved from AdUtils.getVoiceDir; the files each test writes land here, and the list shows
     * them.
     */
    File voiceDir;
    /**
     * Set by openList, so a test can later move the main screen's lifecycle, such as destroying it
     * while an export waits.
     */
    ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        TestState.reset();
        voiceDir = new File(AdUtils.getVoiceDir());
        // mkdirs returns false without throwing when the directory already exists, so running
        // setUp for every test does not fail.
        voiceDir.mkdirs();
    }

    /**
     * Writes size zero bytes and pins the modification time to a fixed value, so the date a row
     * shows can be compared with the same value formatted in the test.
     */
    File write(String name, int size) throws Exception {
        File file = new File(voiceDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(1700000000000L);
        return file;
    }

    /**
     * Polls up to 400 times, idling the paused main looper before each check and sleeping 10 ms
     * after a miss, which gives roughly four seconds of wall time plus idling. Background work and
     * the main-thread callbacks it posts both get a chance to run. An exception thrown by the
     * condition propagates at once instead of being retried.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Opens a fresh main screen, waits until the adapter holds exactly expected items and the scan
     * task is done, then lays the list out at 1080 by 1920. RecyclerView creates child views only
     * during layout, so without the measure and layout calls row would find no children.
     */
    RecordFragment openList(int expected) throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        RecordFragment fragment = mainScreen.get().homeFragment;
        // Checking isDone as well as the count keeps the test from going on while a scan is still
        // running.
        waitFor(() -> fragment.recordAdapter.getItemCount() == expected && fragment.scanTask.isDone());
        // Runs main-thread work posted as the scan finished, so the layout below sees the final
        // items.
        ShadowLooper.idleMainLooper();
        RecyclerView list = fragment.recordList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return fragment;
    }

    /**
     * Matches on the text of each row's undoIcon view. Only rows currently attached as children
     * are searched, so a row outside the 1920-pixel height would not be found.
     */
    static View row(RecordFragment fragment, String name) {
        RecyclerView list = fragment.recordList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.undoIcon)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A latest dialog that is not an androidx AlertDialog would throw ClassCastException here.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none; it reaches the input inside custom dialog layouts.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsRecordingFilesWithTheirDetails() throws Exception {
        // Four files but three expected rows: the list skips notes.txt, while the upper-case MP3
        // extension is still listed.
        write("a.wav", 100);
        write("b.MP3", 2048);
        write("c.pcm", 3 * 1048576 / 2);
        write("notes.txt", 10);
        RecordFragment fragment = openList(3);
        View wav = row(fragment, "a.wav");
        // The expected string is formatted from the same fixed time in the default time zone, so
        // the check holds in whatever zone the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700000000000L), text(wav, R.id.dateTime));
        // Sizes use binary units. 100 is under 1024 and shows as bytes, 2048 / 1024 gives 2.0KB,
        // and 1572864 / 1048576 gives 1.5MB, each with one decimal.
        assertEquals("100B", text(wav, R.id.tv_size));
        assertEquals("2.0KB", text(row(fragment, "b.MP3"), R.id.tv_size));
        assertEquals("1.5MB", text(row(fragment, "c.pcm"), R.id.tv_size));
        // With items present the swipe layout is shown and the empty-state loading layout hidden;
        // the next test checks the reverse.
        assertEquals(View.VISIBLE, fragment.refreshLayout.getVisibility());
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());
    }

    @Test
    public void withNoRecordingsTheLoadingLayoutShows() throws Exception {
        RecordFragment fragment = openList(0);
        // The empty state is polled rather than asserted at once, so it can still be applied after
        // the scan reports done.
        waitFor(() -> fragment.loadingLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.refreshLayout.getVisibility());
    }

    @Test
    public void everyRefreshPathRescans() throws Exception {
        // Each step writes one more file first, so the growing count shows that the path just
        // triggered started a new scan.
        RecordFragment fragment = openList(0);
        write("1.wav", 10);
        fragment.refreshButton.performClick();
        waitFor(() -> fragment.recordAdapter.getItemCount() == 1);
        write("2.wav", 10);
        fragment.refreshText.performClick();
        waitFor(() -> fragment.recordAdapter.getItemCount() == 2);
        write("3.wav", 10);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection and called the way a swipe would call it.
        SwipeRefreshLayout.OnRefreshListener swipe = org.robolectric.util.ReflectionHelpers.getField(fragment.refreshLayout, "mListener");
        swipe.onRefresh();
        waitFor(() -> fragment.recordAdapter.getItemCount() == 3);
        write("4.wav", 10);
        // A post on the default bus reaches the fragment only while it is registered, which the
        // next test ties to start and stop.
        EventBus.getDefault().post(new RecordFinishedEvent());
        waitFor(() -> fragment.recordAdapter.getItemCount() == 4);
        write("5.wav", 10);
        // Called directly, because the activity lifecycle is not moved here.
        fragment.onResume();
        waitFor(() -> fragment.recordAdapter.getItemCount() == 5);
    }

    @Test
    public void eventBusRegistrationFollowsStartAndStop() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecordFragment fragment = controller.get().homeFragment;
        assertTrue(EventBus.getDefault().isRegistered(fragment));
        // Moving the activity through pause and stop unregisters the fragment from the default
        // bus.
        controller.pause().stop();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    @Test
    public void tapPlaysTheRecordingWhichPausesPlaysAgainAndIsReleased() throws Exception {
        File file = write("call.wav", 100);
        // Registers the file's path with the shadow player, with a 5000 ms duration and no
        // preparation delay, so the player screen can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        RecordFragment fragment = openList(1);
        // A tap on the whole row opens the player screen and passes only the file name, as the
        // voiceName extra.
        row(fragment, "call.wav").performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("call.wav", intent.getStringExtra("voiceName"));

        // The recorded intent is replayed into a new controller, the way the system would start
        // the activity.
        ActivityController<AudioPlayActivity> player = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup();
        AudioPlayActivity activity = player.get();
        assertTrue(activity.player.isPlaying());
        // The play button toggles: the first click pauses, the second resumes.
        activity.playButton.performClick();
        assertFalse(activity.player.isPlaying());
        activity.playButton.performClick();
        assertTrue(activity.player.isPlaying());
        ShadowMediaPlayer shadow = Shadow.extract(activity.player);
        // A MediaPlayer reaches END only after release, so this shows the screen releases its
        // player on the way to destroy.
        player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void aRowWithoutDurationShowsNoneFromItsRecycledView() throws Exception {
        write("a.wav", 10);
        write("b.pcm", 10);
        RecordListAdapter adapter = openList(2).recordAdapter;
        // 75000 ms is 75 seconds, one minute and fifteen, which formats as 01:15.
        adapter.records.get(0).setDuration(75000);
        // One holder is made against a throwaway parent and bound twice. The second bind, for the
        // row without a duration, reuses the view the first bind filled, so the test passes only
        // if binding clears or hides the old text.
        RecordListAdapter.RecordViewHolder holder = (RecordListAdapter.RecordViewHolder) adapter.createViewHolder(new FrameLayout(App.instance), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("01:15", holder.durationView.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertTrue(holder.durationView.getVisibility() != View.VISIBLE || holder.durationView.getText().length() == 0);
    }

    @Test
    public void aRealLongPressShowsTheOptionsAndNotThePlayer() throws Exception {
        write("held.wav", 10);
        RecordFragment fragment = openList(1);
        View row = row(fragment, "held.wav");
        // Simulates a real long press. ACTION_DOWN comes first; the paused looper is then advanced
        // 100 ms past the long-press timeout so the view's delayed long-press check fires;
        // ACTION_UP follows at the same point.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("修改录音名称", latestDialog().getListView().getAdapter().getItem(0));
        // No started activity shows that the up event after the long press was not treated as a
        // tap.
        assertEquals(null, shadowOf(fragment.getActivity()).getNextStartedActivity());
    }

    @Test
    public void longPressRenamesAndAnEmptyNameOnlyWarns() throws Exception {
        write("old.wav", 10);
        write("other.wav", 20);
        RecordFragment fragment = openList(2);
        // The options list has three entries in this order, and the item clicks in the following
        // tests rely on positions 0, 1 and 2.
        row(fragment, "old.wav").performLongClick();
        AlertDialog options = latestDialog();
        assertEquals("修改录音名称", options.getListView().getAdapter().getItem(0));
        assertEquals("发送", options.getListView().getAdapter().getItem(1));
        assertEquals("删除该记录", options.getListView().getAdapter().getItem(2));
        // A null view and position 0 pick the first option, which opens a second dialog prefilled
        // with the current name.
        options.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        AlertDialog rename = latestDialog();
        EditText input = findEditText(rename.getWindow().getDecorView());
        assertEquals("old.wav", input.getText().toString());
        // An empty name only shows a toast. The dialog stays usable, so the same input and button
        // are reused below.
        input.setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入文件名称", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(voiceDir, "old.wav").exists());

        // Renaming onto an existing name leaves both files as they were, with their own lengths of
        // 10 and 20.
        input.setText("other.wav");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, new File(voiceDir, "old.wav").length());
        assertEquals(20, new File(voiceDir, "other.wav").length());

        input.setText("new.wav");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(voiceDir, "new.wav").exists());
        // The list changes only after a background rescan, so the records are polled for the new
        // name.
        waitFor(() -> fragment.recordAdapter.records.stream().anyMatch(r -> "new.wav".equals(r.getName())));
    }

    @Test
    public void longPressSharesThroughTheFileProvider() throws Exception {
        write("share.wav", 10);
        RecordFragment fragment = openList(1);
        row(fragment, "share.wav").performLongClick();
        // Position 1 is the send option. It starts a chooser wrapping an ACTION_SEND whose stream
        // is a content URI under the app's file-provider authority rather than a file path.
        latestDialog().getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.obvevia.callrecord.fileprovider", stream.getAuthority());
    }

    @Test
    public void longPressDeletesAfterConfirming() throws Exception {
        File file = write("gone.wav", 10);
        write("kept.wav", 10);
        RecordFragment fragment = openList(2);
        row(fragment, "gone.wav").performLongClick();
        // Position 2 asks first. The file goes only after the confirm dialog's positive button,
        // and the list then drops to the one remaining item.
        latestDialog().getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        waitFor(() -> fragment.recordAdapter.getItemCount() == 1);
        assertEquals("kept.wav", fragment.recordAdapter.records.get(0).getName());
    }

    /**
     * The system's Downloads table, which a phone has and Robolectric does not. It can hand out a
     * full disk's file, and hold the copy back until the gate opens.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so that install can configure the provider instance Robolectric creates; the
         * values stay until install runs again.
         */
        static File dir;
        static boolean full;
        /**
         * When set, insert blocks until the latch reaches zero.
         */
        static CountDownLatch gate;
        /**
         * Volatile because waitFor polls it on the test thread while delete can be called from the
         * export's own thread.
         */
        static volatile boolean deleted;
        /**
         * Per instance: insert sets it, and openFile and query read it, so those calls need an
         * earlier insert on the same instance. A query before any insert throws
         * NullPointerException.
         */
        File saved;

        /**
         * Sets the statics before registering the provider under the authority media, so a test
         * must call it before opening a screen that exports; deleted is cleared each time.
         */
        static void install(boolean full, CountDownLatch gate) {
            dir = new File(App.instance.getCacheDir(), "Download");
            dir.mkdirs();
            FakeMediaStore.full = full;
            FakeMediaStore.gate = gate;
            deleted = false;
            Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The target file takes the inserted display name. It is recorded before the gate, so
            // a later openFile has its path however long the wait lasts.
            saved = new File(dir, values.getAsString("_display_name"));
            try {
                // The latch is awaited on whichever thread made the insert. The test releases it
                // only after destroying the screen, so an insert on the test thread would never
                // return.
                if (gate != null) {
                    gate.await();
                }
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a silent return.
                throw new AssertionError(e);
            }
            // The row URI is the inserted URI with id 1 appended; openFile, query and delete
            // ignore the URI they receive.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Writes to /dev/full fail with a no-space error, so a copy can fail partway without
            // filling a real disk; otherwise the saved file is created and written.
            return ParcelFileDescriptor.open(full ? new File("/dev/full") : saved, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // A single row whose _data column holds the saved file's absolute path.
            cursor.addRow(new Object[]{saved.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only records that a delete happened; no file is removed.
            deleted = true;
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void exportCopiesIntoDownloadsAfterTheRewardVideoAnswers() throws Exception {
        // Neither full nor gated, so the copy completes without waiting.
        FakeMediaStore.install(false, null);
        AdManager.initSdk(App.instance);
        write("export.wav", 300);
        RecordFragment fragment = openList(1);
        // Clicking the itemContainer view, not the row itself, starts an export instead of
        // playback, and a confirm dialog comes first.
        row(fragment, "export.wav").findViewById(R.id.itemContainer).performClick();
        AlertDialog confirm = latestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("观看广告并导出录音文件"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The export finishes asynchronously, and a different latest dialog marks its result.
        waitFor(() -> latestDialog() != confirm);
        AlertDialog done = latestDialog();
        File[] exported = FakeMediaStore.dir.listFiles();
        assertEquals(1, exported.length);
        // Exported names are a fixed bracketed prefix, six digits in parentheses and a fixed label
        // before the source name, and all 300 bytes must arrive.
        assertTrue(exported[0].getName().matches("\\[通话录音Pro]\\(\\d{6}\\)导出文件-export\\.wav"));
        assertEquals(300, exported[0].length());
        assertTrue(((TextView) done.findViewById(android.R.id.message)).getText().toString().contains(exported[0].getName()));
    }

    /**
     * Opens and accepts the export confirm dialog for the named row, then returns that dialog so a
     * test can check that nothing replaced it.
     */
    AlertDialog confirmExport(RecordFragment fragment, String name) {
        row(fragment, name).findViewById(R.id.itemContainer).performClick();
        AlertDialog confirm = latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return confirm;
    }

    @Test
    public void aFailedCopyRemovesTheDownloadsRowAndReportsNoSuccess() throws Exception {
        // full is true, so the copy's writes fail.
        FakeMediaStore.install(true, null);
        write("broken.wav", 300);
        AlertDialog confirm = confirmExport(openList(1), "broken.wav");
        // After the failed copy, the Downloads row is deleted.
        waitFor(() -> FakeMediaStore.deleted);
        ShadowLooper.idleMainLooper();
        // No result dialog followed, because the confirm dialog is still the latest.
        assertEquals(confirm, latestDialog());
    }

    @Test
    public void anExportGoesOnWhenTheScreenIsGoneMeanwhile() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        FakeMediaStore.install(false, gate);
        write("away.wav", 300);
        // The export starts and is held inside insert; the main screen is destroyed, and only then
        // is the gate released.
        AlertDialog confirm = confirmExport(openList(1), "away.wav");
        mainScreen.pause().stop().destroy();
        gate.countDown();
        // The copy still completes in full after the screen is gone.
        waitFor(() -> FakeMediaStore.dir.listFiles().length == 1 && FakeMediaStore.dir.listFiles()[0].length() == 300);
        // A fixed wait lets late callbacks be posted before the last idle, so the assertions below
        // see them.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Nothing was written to the logs directory, and no result dialog appeared for the
        // destroyed screen.
        assertEquals(0, new File(App.instance.getFilesDirPath(), "logs").listFiles().length);
        assertEquals(confirm, latestDialog());
    }

    @Test
    public void exportOfAMissingFileOnlyWarns() throws Exception {
        File file = write("lost.wav", 10);
        RecordFragment fragment = openList(1);
        // Deleted after the list was built, so the row remains but its file does not.
        file.delete();
        Dialog before = ShadowDialog.getLatestDialog();
        row(fragment, "lost.wav").findViewById(R.id.itemContainer).performClick();
        assertEquals("录音文件不存在", ShadowToast.getTextOfLatestToast());
        // The same latest dialog before and after the click shows that no confirm dialog opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpOpensThePageOnlineAndWarnsOffline() throws Exception {
        RecordFragment fragment = openList(0);
        fragment.helpButton.performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity online = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertNotNull(shadowOf((WebView) online.findViewById(R.id.webView)).getLastLoadedUrl());

        ConnectivityManager manager = (ConnectivityManager) App.instance.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline to a help screen created afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        HelpActivity offline = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("请连接网络查看！", ShadowToast.getTextOfLatestToast());
        // While offline, the web view loads nothing.
        assertEquals(null, shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void bannersAnswerNoAdAndTheScreensStayUsable() throws Exception {
        AdManager.initSdk(App.instance);
        RecordFragment fragment = openList(0);
        FrameLayout about = fragment.getView().findViewById(R.id.AboutFrameLayout);
        // Each banner container gets exactly one child view even when no ad is delivered.
        assertEquals(1, about.getChildCount());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(1, ((FrameLayout) help.findViewById(R.id.adTopLayout)).getChildCount());
        ShadowLooper.idleMainLooper();
        // The log file is named after today's date in yyyyMMdd form under the ad log directory.
        String log = LaunchTest.read(new File(AdUtils.getLogDir(), new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log"));
        assertTrue(log.contains("fetchAboutAD onNoAD"));
        // After the no-ad answer both screens still respond: refresh works and the help screen is
        // not finishing.
        fragment.refreshButton.performClick();
        assertFalse(help.isFinishing());
    }
}
