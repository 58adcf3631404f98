/*
 * Closes the dialog and does nothing else. The MainActivity passed in is neither stored nor used.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.obvevia.callrecord.ui.MainActivity;

public class MainDismissListener implements DialogInterface.OnClickListener {

    public MainDismissListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
