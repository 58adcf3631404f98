/*
 * Negative-button handler for the permission request dialog: it only dismisses the dialog and
 * requests nothing.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * 点击取消授权
 */
public class PermissionDismissListener implements DialogInterface.OnClickListener {
    public PermissionDismissListener(RecordFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
