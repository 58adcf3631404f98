/*
 * Runs once the microphone permission is settled for CommonRecordActivity and drives a three-state
 * record button through the activity's isRecording and isStarted flags. Each transition sends
 * RecordService an intent whose action_type says what to do: 1 starts a new recording at a
 * timestamped path, 3 resumes and 4 pauses. The flags and the button image are updated here, not
 * by the service. When the permission is denied, a dialog can open the app's system settings page,
 * after which every activity is finished.
 */
package app.ui.listener;

import app.log.LogUtil;

import permission.PermissionCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.zlw.main.recorderlib.recorder.RecordService;
import com.obvevia.callrecord.App;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.ui.CommonRecordActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import record.RecordManager;
import util.Logger;

public class RecordPermissionCallback implements PermissionCallback {

    public final CommonRecordActivity activity;

    public RecordPermissionCallback(CommonRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        // A recording is in progress, so this tap pauses it. isStarted becomes true, so the next
        // tap resumes rather than starting a new file.
        if (activity.isRecording) {
            Logger.debug("CRecordActivity", "暂停");
            Context context = activity.recorder.context;
            // A null context means the recorder was never initialised. The intent is then skipped,
            // but the flags and the button image still change.
            if (context != null) {
                Intent intent = new Intent(context, RecordService.class);
                intent.putExtra("action_type", 4);
                context.startService(intent);
            }
            activity.recordButton.setImageResource(R.drawable.record_start);
            activity.isStarted = true;
            activity.isRecording = false;
        } else {
            // Started but not recording means paused, so this tap resumes with action_type 3.
            if (activity.isStarted) {
                Logger.debug("CRecordActivity", "继续");
                Context context = activity.recorder.context;
                if (context != null) {
                    Intent intent = new Intent(context, RecordService.class);
                    intent.putExtra("action_type", 3);
                    context.startService(intent);
                }
            } else {
                // Nothing has started yet, so a new recording begins. isStarted is not set on this
                // branch; it only becomes true at the first pause.
                RecordManager recorder = activity.recorder;
                if (recorder.context == null) {
                    LogUtil.logErrorMessage("RecordManager", "未进行初始化");
                } else {
                    LogUtil.logInfo("RecordManager", "start...");
                    Context context = recorder.context;
                    Intent intent = new Intent(context, RecordService.class);
                    intent.putExtra("action_type", 1);
                    String dir = RecordService.currentConfig.recordDir;
                    String path;
                    // If the record directory cannot be created, the path extra is null and the
                    // service is still started with it.
                    if (!LogUtil.createDirectory(dir)) {
                        LogUtil.logWarning("RecordService", "文件夹创建失败：%s", dir);
                        path = null;
                    } else {
                        // The file name is the prefix 录音- followed by the local time as
                        // yyyyMMdd-HHmmss. The path is dir + name + the configured extension with
                        // no separator added, so dir must end in a separator for the file to land
                        // inside it.
                        DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.SIMPLIFIED_CHINESE);
                        String fileName = String.format(Locale.getDefault(), "录音-%s",
                                format.format(new Date(System.currentTimeMillis())));
                        path = String.format(Locale.getDefault(), "%s%s%s", dir, fileName,
                                RecordService.currentConfig.format.extension);
                    }
                    intent.putExtra("path", path);
                    context.startService(intent);
                }
                Logger.debug("CRecordActivity", "开始");
            }
            // The start and resume branches both end here, even when no intent was sent because
            // the context was null.
            activity.recordButton.setImageResource(R.drawable.record_pause);
            activity.isRecording = true;
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissionList) {
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_permission_title)
                .setMessage(R.string.dialog_permission_mailer)
                .setNegativeButton(R.string.dialog_permission_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This opens the app's own system details page, where the microphone
                        // permission can be granted.
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        activity.startActivity(intent);
                        // Every activity is finished through App.instance once the settings page
                        // has been launched.
                        App.instance.finishAllActivities();
                    }
                }).create().show();
    }
}
