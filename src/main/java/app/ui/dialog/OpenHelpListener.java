/*
 * Dismisses the dialog, then asks LogUtil to open the accessibility settings with the fragment's
 * context, which is null if the fragment is detached.
 */
package app.ui.dialog;

import app.log.LogUtil;

import android.content.DialogInterface;

public class OpenHelpListener implements DialogInterface.OnClickListener {

    public final RecordFragment fragment;

    public OpenHelpListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LogUtil.openAccessibilitySettings(fragment.getContext());
    }
}
