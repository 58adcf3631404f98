/*
 * Closes the dialog, then deletes the given recording file if it still exists. The activity
 * argument is not kept.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.obvevia.callrecord.ui.CommonRecordActivity;

import java.io.File;

public class DeleteFileClickListener implements DialogInterface.OnClickListener {

    public final File file;

    public DeleteFileClickListener(CommonRecordActivity activity, File file) {
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (file.exists()) {
            file.delete();
        }
    }
}
