/*
 * Parses the update-check reply as JSON. When its code is 1000, its package name matches the one
 * given at construction, the activity is not finishing and the offered versionCode is above the
 * installed one, it posts an update dialog to the UI thread. The dialog's buttons either close it
 * through UpdateDismissListener or open the address through OpenUrlClickListener.
 */
package app.ui.listener;

import json.JsonParser;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.AppUtils;
import util.Logger;

/**
 * Handles the update check response of MainActivity and AboutActivity. OkHttp calls it off the
 * main thread.
 */
public class VersionCheckCallback implements Callback {
    public final BaseActivity activity;
    public final String packageName;

    public VersionCheckCallback(BaseActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures are only logged under the activity's class name, and no dialog is
        // shown.
        Logger.error(activity.getClass().getSimpleName(), Log.getStackTraceString(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response == null || response.body() == null) {
            return;
        }
        // A missing field, a value of an unexpected type, a parse error or a failed version lookup
        // throws inside this block and is swallowed by the empty catch, so a bad reply shows
        // nothing.
        try {
            Map<?, ?> resultMap = (Map<?, ?>) JsonParser.parse(response.body().string());
            // The cast needs the parser to return numbers as Integer; any other number type or a
            // missing key throws here.
            int code = (Integer) resultMap.get("code");
            if (code == 1000) {
                Map<String, Object> infoMap = (Map<String, Object>) resultMap.get("result");
                String packageName = (String) infoMap.get("packageName");
                String versionName = (String) infoMap.get("versionName");
                int versionCode = (Integer) infoMap.get("versionCode");
                int isForceInt = (Integer) infoMap.get("isForce");
                String address = (String) infoMap.get("address");
                String desc = (String) infoMap.get("desc");
                // Replies for another package, and replies that arrive after the activity began
                // finishing, are ignored.
                if (TextUtils.equals(packageName, this.packageName) && !(activity.isFinishing())) {
                    // For example, an installed versionCode of 12 and a reply of 13 show the
                    // dialog, while a reply of 12 or lower shows nothing.
                    if (versionCode > AppUtils.getVersionCode(activity)) {
                        // The dialog has to be built and shown on the main thread, so it is posted
                        // there from the OkHttp thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = String.format("新版本:%s", versionName);
                                Objects.requireNonNull(activity);
                                new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
                                        .setNegativeButton(R.string.dialog_update_cancel, new UpdateDismissListener(activity))
                                        .setPositiveButton(R.string.dialog_update_confirm, new OpenUrlClickListener(activity, address))
                                        .create().show();
                            }
                        });
                    }
                }
            }
        } catch (Throwable t) {
        }
    }
}
