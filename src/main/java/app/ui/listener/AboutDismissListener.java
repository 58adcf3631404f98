package app.ui.listener;

import android.content.DialogInterface;

import com.obvevia.callrecord.ui.AboutActivity;

/**
 * Closes the dialog. The activity argument is not kept.
 */
public class AboutDismissListener implements DialogInterface.OnClickListener {

    public AboutDismissListener(AboutActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
