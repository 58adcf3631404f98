/*
 * Button handler that only dismisses its dialog; the constructor's fragment argument is ignored.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(RecordFragment recordFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
