/*
 * Renames a recording to the name typed in the dialog, keeping it in the same directory. On
 * success it shows a toast and finishes the activity; on failure it only shows a failure toast.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obvevia.callrecord.ui.CommonRecordActivity;

import java.io.File;

import util.Logger;

public class RenameFileClickListener  implements DialogInterface.OnClickListener {

    public final EditText nameInput;
    public final File file;
    public final CommonRecordActivity activity;

    public RenameFileClickListener(CommonRecordActivity activity, EditText nameInput, File file) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String nameText = nameInput.getText().toString();
        // The activity's fileSuffix is added unless the name already ends with it in its given or
        // upper case. For example, with the suffix ".mp3", "call" becomes "call.mp3" while
        // "call.MP3" is kept as typed.
        if (!nameText.endsWith(activity.fileSuffix)
                && !nameText.endsWith(activity.fileSuffix.toUpperCase())) {
            nameText = nameText + activity.fileSuffix;
        }
        File newFile = new File(file.getParent(), nameText);
        // Another recording of that name is never replaced: the rename then fails.
        boolean renameTo = (newFile.equals(file) || !newFile.exists()) && file.renameTo(newFile);
        // This is false both when the name is taken and when File.renameTo fails, so both cases
        // give the same toast and the activity stays open.
        if (renameTo) {
            activity.showToast("保存成功");
            Logger.debug("TAG", "PATH: " + newFile.getAbsolutePath());
            activity.finish();
        } else {
            activity.showToast("重命名失败");
        }
    }
}
