/*
 * Button handler that only dismisses its dialog; the fragment given to the constructor is not
 * kept.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class CloseDialogListener implements DialogInterface.OnClickListener {

    public CloseDialogListener(RecordFragment recordFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
