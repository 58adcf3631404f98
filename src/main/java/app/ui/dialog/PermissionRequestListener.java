/*
 * Dialog button that asks the hosting MainActivity for the microphone and phone-state permissions,
 * with MainPermissionCallback receiving the result, and then dismisses the dialog.
 */
package app.ui.dialog;

import android.Manifest;
import android.content.DialogInterface;

import app.ui.listener.MainPermissionCallback;
import com.obvevia.callrecord.ui.MainActivity;

import java.util.Objects;

public class PermissionRequestListener implements DialogInterface.OnClickListener{

    public final RecordFragment fragment;

    public PermissionRequestListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast throws if the host is not a MainActivity. requireNonNull then throws if the
        // fragment has no activity, so the request never runs without a host.
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        Objects.requireNonNull(mainActivity);
        mainActivity.requestAppPermissions(new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE},
                new MainPermissionCallback(mainActivity));
        // The dismiss comes only after the request has been started, so a failure above leaves the
        // dialog open.
        dialog.dismiss();
    }
}
