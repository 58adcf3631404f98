/*
 * Confirm-button handler for the delete dialog. It deletes the given file and dismisses the
 * dialog, shows a toast only if deletion failed, then asks the fragment to rescan the recordings
 * folder and redraw its list.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import java.io.File;

/**
 * 点击确认删除文件
 */
public class DeleteRecordListener implements DialogInterface.OnClickListener {
    public final RecordFragment fragment;
    public final File file;

    public DeleteRecordListener(RecordFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean result = file.delete();
        dialog.dismiss();
        if (!result) {
            fragment.showToast("删除失败");
        }
        // The rescan runs even after a failed delete, so the list always reflects what is on disk.
        fragment.scanRecordFiles();
        fragment.showRecords();
    }
}
