/*
 * Opens the update address in a viewer through an ACTION_VIEW intent. Only non-empty http or https
 * addresses are accepted; any other address gets a short failure toast. The dialog is closed in
 * both cases.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Objects;

/**
 * Opens an update address from the update dialogs of MainActivity and AboutActivity.
 */
public class OpenUrlClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String url;

    public OpenUrlClickListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(activity);
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Uri uri = Uri.parse(url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Toast.makeText(activity, "打开失败", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
