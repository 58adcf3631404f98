package app.ui.listener;

import android.content.DialogInterface;

import com.obvevia.callrecord.ui.MainActivity;

/**
 * Closes the dialog. The activity argument is not kept.
 */
public class UpdateDismissListener implements DialogInterface.OnClickListener {

    public UpdateDismissListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
