/*
 * Handles the outcome of MainActivity's permission request. When the permissions are granted, it
 * logs the recording directory if that directory exists, and asks for the overlay permission if
 * the app may not yet draw over other apps. When they are denied, it shows a dialog that either
 * just closes or opens the app's system details page and then finishes every activity.
 */
package app.ui.listener;

import json.serializer.AdUtils;

import permission.PermissionCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.App;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.ui.MainActivity;

import java.io.File;
import java.util.List;
import java.util.Objects;

import util.Logger;

public class MainPermissionCallback implements PermissionCallback {

    public final MainActivity activity;

    public MainPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        Logger.debug(MainActivity.class.getSimpleName(), "\"permission\" all agree!");
        // The directory is only checked and logged here; nothing on this path creates it.
        String dirPath = AdUtils.getVoiceDir();
        File fileDir = new File(dirPath);
        if (fileDir.exists()) {
            Logger.debug(MainActivity.class.getSimpleName(), "存储路径: " + dirPath);
        }
        //显示悬浮窗相关
        Objects.requireNonNull(activity);
        // The overlay dialog appears only while the draw-over-other-apps permission is missing.
        // Its positive button goes to the system screen through OverlayPermissionClickListener.
        if (!Settings.canDrawOverlays(activity)) {
            new AlertDialog.Builder(activity).setTitle(R.string.dialog_permission_title)
                    .setMessage("为了方便通话时能显示录音状态，需要您授予显示悬浮窗的权限。")
                    .setNegativeButton(R.string.dialog_permission_dismiss, new MainDismissListener(activity))
                    .setPositiveButton(R.string.dialog_permission_setting, new OverlayPermissionClickListener(activity)).create().show();
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissionList) {
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_permission_title)
                .setMessage(R.string.dialog_permission_mailer_main)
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
                        // The package: URI opens the system details screen on this app's own
                        // entry, where denied permissions can be granted.
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        activity.startActivity(intent);
                        // Every activity is finished through App.instance right after the settings
                        // screen is started, so none of the app's screens stays open behind it.
                        App.instance.finishAllActivities();
                    }
                }).create().show();
    }
}
