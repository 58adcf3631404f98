/*
 * Dialog button handler whose click only dismisses the dialog; the rename dialog uses it as its
 * cancel button.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * 关闭dialog
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(RecordFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
