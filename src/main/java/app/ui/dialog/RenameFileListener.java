package app.ui.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;

public class RenameFileListener implements DialogInterface.OnClickListener {

    public final RecordFragment fragment;
    public final EditText nameInput;
    public final File file;

    public RenameFileListener(RecordFragment fragment, EditText nameInput, File file) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        // An empty name only shows a toast and leaves the file untouched.
        if (TextUtils.isEmpty(name)) {
            fragment.showToast("请输入文件名称");
            return;
        }

        // The new name is kept in the original file's directory. Another file of that name is
        // never replaced: the rename then fails, as renameTo would otherwise overwrite it.
        File newFile = new File(file.getParent(), name);
        boolean renameSucceed = (newFile.equals(file) || !newFile.exists()) && file.renameTo(newFile);
        // dismiss() is called only after a successful rename; the list is rescanned and redrawn
        // either way.
        if (renameSucceed) {
            dialog.dismiss();
        }

        fragment.scanRecordFiles();
        fragment.showRecords();
    }
}
