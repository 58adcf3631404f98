/*
 * Exports a recording into the shared Downloads collection once a reward is granted, then reports
 * where the file was saved. onClick builds the reward callback. The callback runs at once if the
 * ad manager or the ad SDK is not initialized. Otherwise it goes to a reward video ad that is
 * loaded. The callback copies the file on a background thread, using a direct file write below
 * Android Q and a MediaStore insert from Q on. If the copy produced a URI, the callback turns it
 * into a path on the UI thread and shows that path in a dialog.
 */
package app.ui.dialog;

import app.ad.AdManager;
import app.ad.RewardHolder;
import app.ad.RewardVideoListener;
import util.Logger;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.obvevia.callrecord.entity.RecordEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportRecordListener implements DialogInterface.OnClickListener {

    public final RecordFragment fragment;
    public final RecordEntity record;

    public ExportRecordListener(RecordFragment fragment, RecordEntity record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // requireActivity throws if the fragment is not attached at click time. The activity is
        // captured here, on the UI thread, so the worker thread can use it later.
        final FragmentActivity activity = fragment.requireActivity();
        RewardHolder.RewardCallback callback = new RewardHolder.RewardCallback() {
            @Override
            public void onRewardGranted() {
                // Each grant gets its own single-thread executor, so one export runs on one thread
                // at a time.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The activity taken on the UI thread, so a fragment detached meanwhile
                        // does not stop the copy.
                        Context context = activity;
                        File file = new File(record.getPath());
                        Uri saveUri = null;
                        // If the source file is missing, saveUri stays null and nothing is shown.
                        if (file.exists()) {
                            String name = file.getName();
                            long time = System.currentTimeMillis();

                            // Example: an export at 14:05:09 of "a.wav" gives timeStr "140509" and
                            // the name "[通话录音Pro](140509)导出文件-a.wav". The format uses the default
                            // time zone and has no date part.
                            String timeStr = new SimpleDateFormat("HHmmss").format(time);
                            name = String.format("[通话录音Pro](%s)导出文件-%s", timeStr, name);
                            // Before Android Q the file is written straight into the public
                            // Downloads directory, which needs the legacy storage permission.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                //先判断有没有权限
                                if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // Without the permission the copy is skipped, saveUri stays
                                    // null and the user sees nothing.
                                    Logger.error("FileSaveUtil", "save to file need storage permission");
                                } else {
                                    File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    File newFile = new File(dirFile, name);
                                    boolean succeed = false;
                                    // An existing file of the same name, for example from a second
                                    // export within the same second, is deleted first. If the
                                    // delete fails, succeed stays false.
                                    if (!newFile.exists() || newFile.delete()) {
                                        boolean parentSucceed = false;
                                        // The parent is usable only if it already is a directory
                                        // or can be created. Otherwise no file is created.
                                        File parent = newFile.getParentFile();
                                        if (parent != null) {
                                            if (parent.exists()) {
                                                if (parent.isDirectory()) {
                                                    parentSucceed = true;
                                                }
                                            } else {
                                                parentSucceed = parent.mkdirs();
                                            }
                                        }
                                        if (parentSucceed) {
                                            try {
                                                succeed = newFile.createNewFile();
                                            } catch (IOException e) {
                                                // Ignored
                                            }
                                        }
                                    }

                                    if (succeed) {
                                        FileInputStream fileInputStream = null;
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            fileInputStream = new FileInputStream(file);
                                            fileOutputStream = new FileOutputStream(newFile);
                                            int readSize;
                                            byte[] buf = new byte[1024];
                                            try {
                                                // read returns -1 at end of stream, which ends the
                                                // loop. Each pass writes only the readSize bytes
                                                // actually read into the 1024-byte buffer.
                                                while ((readSize = fileInputStream.read(buf)) > 0) {
                                                    fileOutputStream.write(buf, 0, readSize);
                                                }
                                                fileOutputStream.flush();
                                            } catch (Exception ignore) {
                                                // A failure during the copy leaves a partial file on
                                                // disk but stops the success URI from being
                                                // produced.
                                                succeed = false;
                                            }
                                        } catch (Exception e) {
                                            succeed = false;
                                        } finally {
                                            try {
                                                if (fileOutputStream != null) {
                                                    fileOutputStream.close();
                                                }
                                                if (fileInputStream != null) {
                                                    fileInputStream.close();
                                                }
                                            } catch (IOException ignore) {
                                                // Ignored
                                            }
                                        }
                                    } else {
                                        Logger.error("FileSaveUtil", "create or delete file <$file> failed.");
                                    }
                                    if (succeed) {
                                        if (newFile.exists()) {
                                            // Built from the absolute path, so the UI step below
                                            // can get the path back with getPath.
                                            saveUri = Uri.parse("file://" + newFile.getAbsolutePath());
                                        }
                                    }
                                }
                            } else {
                                // From Android Q on, the file goes in through
                                // MediaStore.Downloads, so no storage permission check is made.
                                Uri tableUri;
                                String state = Environment.getExternalStorageState();
                                // The external Downloads table is used only while shared storage
                                // is mounted; otherwise the internal one is used.
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    //外部储存可用
                                    tableUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                                } else {
                                    //外部储存不可用
                                    tableUri = MediaStore.Downloads.INTERNAL_CONTENT_URI;
                                }

                                //设置保存参数到ContentValues中
                                ContentValues contentValues = new ContentValues();
                                //设置文件名
                                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, name);
                                // A wildcard audio MIME type is used whatever the extension is
                                // (.wav, .mp3 or .pcm).
                                contentValues.put(MediaStore.Downloads.MIME_TYPE, "audio/*");
                                // DATE_TAKEN gets the same millisecond timestamp whose time of day
                                // is in the file name.
                                contentValues.put(MediaStore.Downloads.DATE_TAKEN, time);
                                //uri是用来描述数据位置的路径
                                Uri insert = context.getContentResolver().insert(tableUri, contentValues);
                                // A null insert result means no row was created, and the export
                                // ends with nothing shown.
                                if (insert != null) {
                                    // Both streams are closed whatever happens. A null output
                                    // stream throws at its first use.
                                    try (OutputStream os = context.getContentResolver().openOutputStream(insert);
                                         //传入原件的位置
                                         FileInputStream fis = new FileInputStream(file)) {
                                        int readSize;
                                        byte[] buf = new byte[1024];
                                        while ((readSize = fis.read(buf)) > 0) {
                                            os.write(buf, 0, readSize);
                                        }
                                        os.flush();
                                        saveUri = insert;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // If opening either stream or the copy fails, the inserted
                                        // row is deleted so no empty or cut Downloads entry
                                        // remains, and saveUri stays null.
                                        context.getContentResolver().delete(insert, null, null);
                                    }
                                }
                            }
                        }

                        // Only a completed copy reaches the UI step.
                        if (saveUri != null) {
                            Uri finalSaveUri = saveUri;
                            // The dialog must be built and shown on the UI thread, and only while
                            // the fragment is still attached.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The worker may finish after the user has left the screen.
                                    // Skipping a detached fragment keeps requireActivity and the
                                    // dialog builder from running without a host.
                                    if (!fragment.isAdded()) {
                                        return;
                                    }
                                    Context context = fragment.requireActivity();
                                    String path = "";
                                    Uri uri = finalSaveUri;
                                    final String scheme = uri.getScheme();
                                    final String DATA = MediaStore.Files.FileColumns.DATA;
                                    if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                                        path = uri.getPath();
                                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                                        String[] projection = {DATA};
                                        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                int columnIndex = cursor.getColumnIndexOrThrow(DATA);
                                                path = cursor.getString(columnIndex);
                                            }
                                            cursor.close();
                                        }
                                        // If the projected query gave no path, a second query asks
                                        // for all columns. getColumnIndexOrThrow throws if DATA is
                                        // not among them.
                                        if (TextUtils.isEmpty(path)) {
                                            path = "";
                                            cursor = context.getContentResolver().query(uri, null, null, null, null);
                                            if (cursor != null) {
                                                if (cursor.moveToFirst()) {
                                                    int columnIndex = cursor.getColumnIndexOrThrow(DATA);
                                                    path = cursor.getString(columnIndex);
                                                }
                                                cursor.close();
                                            }
                                        }
                                    }
                                    // Shortens the primary storage prefix for display. For
                                    // example, "/storage/emulated/0/Download/x.wav" becomes
                                    // "/sdcard/Download/x.wav". If no path was found, the message
                                    // shows an empty path.
                                    String tipsPath = path.replace("/storage/emulated/0/", "/sdcard/");

                                    final AlertDialog.Builder exportTipsDialogBuilder = new AlertDialog.Builder(fragment.getContext());
                                    exportTipsDialogBuilder.setTitle("导出成功");
                                    exportTipsDialogBuilder.setMessage(String.format("已保存至:\n%s", tipsPath));
                                    // The close button only dismisses this dialog.
                                    exportTipsDialogBuilder.setPositiveButton("关闭", new CloseDialogListener(fragment));
                                    AlertDialog exportTipsDialog = exportTipsDialogBuilder.create();
                                    exportTipsDialog.show();
                                }
                            });
                        }
                    }
                };
                executorService.execute(runnable);
                // shutdown lets the task already submitted run to the end and accepts no new ones,
                // so the executor's thread ends after the copy.
                executorService.shutdown();
            }
        };
        // Without an initialized ad manager or SDK, the export is granted directly instead of
        // being blocked.
        if (!AdManager.initialized){
            Logger.error("ADManager", "AD Manager Not Init");
            callback.onRewardGranted();
        } else if (!RewardHolder.sdkInitialized){
            Logger.error("GDTADManager", "GDT AD ADK Init Fail");
            callback.onRewardGranted();
        } else {
            // The ad is kept in the static RewardHolder.rewardVideoAd. Each click replaces it, and
            // the callback is handed to the ad through RewardVideoListener.
            RewardHolder.rewardVideoAd = new RewardVideoAD(activity, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoListener(callback), false);
            RewardHolder.rewardVideoAd.loadAD();
        }
    }
}
