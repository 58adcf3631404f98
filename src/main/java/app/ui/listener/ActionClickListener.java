/*
 * Routes a button click by an action code fixed at construction. Code 0 asks a
 * CommonRecordActivity for the microphone permission and passes the outcome to
 * RecordPermissionCallback, code 1 stops recording, and any other code asks an AboutActivity to
 * check for updates. The target is cast separately for each code, so the code must match the
 * activity type passed in, or onClick throws ClassCastException.
 */
package app.ui.listener;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.obvevia.callrecord.base.activity.BaseActivity;
import com.obvevia.callrecord.ui.AboutActivity;
import com.obvevia.callrecord.ui.CommonRecordActivity;

import java.util.Objects;

import util.AppUtils;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    public ActionClickListener(BaseActivity activity, int code) {
        this.action = code;
        this.target = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                CommonRecordActivity cra = (CommonRecordActivity) this.target;
                Objects.requireNonNull(cra);
                // Recording starts, pauses or resumes only in RecordPermissionCallback.onGranted,
                // once the permission is held.
                cra.requestAppPermissions(
                        new String[]{
                                Manifest.permission.RECORD_AUDIO
                        },
                        new RecordPermissionCallback(cra)
                );
                break;
            case 1:
                ((CommonRecordActivity) this.target).stopRecording();
                break;
            default:
                AboutActivity activity = (AboutActivity) this.target;
                Objects.requireNonNull(activity);
                try {
                    // Both arguments are evaluated before checkUpdate is called, so a failed
                    // package lookup skips the check and shows only the failure toast.
                    activity.checkUpdate(AppUtils.getPackageName(activity),
                            AppUtils.getVersionCode(activity));
                } catch (PackageManager.NameNotFoundException e) {
                    activity.showToast("操作失败！");
                }
                break;
        }
    }
}
