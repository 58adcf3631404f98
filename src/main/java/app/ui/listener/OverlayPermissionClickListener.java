/*
 * Closes the dialog and opens the system screen for granting this app the draw-over-other-apps
 * permission. The screen is started for a result with request code 0.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obvevia.callrecord.App;
import com.obvevia.callrecord.ui.MainActivity;

public class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OverlayPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The URI takes the package name from App.instance, so the screen opens directly on this
        // app's entry.
        intent.setData(Uri.parse("package:" + App.instance.getPackageName()));
        activity.startActivityForResult(intent, 0);
    }
}
