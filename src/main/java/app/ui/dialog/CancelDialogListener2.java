package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog; the fragment argument is ignored.
 */
public class CancelDialogListener2 implements DialogInterface.OnClickListener {

    public CancelDialogListener2(RecordFragment recordFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
