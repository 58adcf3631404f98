/*
 * Handles the button that declines an update. It only closes the dialog and ignores the activity
 * passed in.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;

public class UpdateDismissListener implements DialogInterface.OnClickListener {

    public UpdateDismissListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
