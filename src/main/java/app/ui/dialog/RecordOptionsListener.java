/*
 * Click handler for a recording's options list. The chosen index picks rename (0), share (1) or
 * delete (2); any other index does nothing. It dismisses the options dialog first, then checks
 * that the entity's file still exists before acting. Rename and delete open a second dialog whose
 * buttons carry the real work, while share starts a chooser directly.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.FileProvider;

import com.obvevia.callrecord.entity.RecordEntity;

import java.io.File;

/**
 * Handles the click listener for the options dialog.
 */
public class RecordOptionsListener implements DialogInterface.OnClickListener {
    /**
     * Labels in the same order as the switch cases; dialog titles are read from it by the clicked
     * index, so it must cover 0 and 2.
     */
    public final String[] options;
    public final RecordEntity entity;
    public final RecordFragment fragment;

    public RecordOptionsListener(
            RecordFragment fragment,
            String[] options,
            RecordEntity entity
    ) {
        this.fragment = fragment;
        this.options = options;
        this.entity = entity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before any branch, so the follow-up dialog or chooser takes its place.
        dialog.dismiss();
        switch (which) {
            case 0: {
                //rename record files
                String title = options[which];
                File file = new File(entity.getPath());
                if (file.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle(title);
                    ViewGroup container = new LinearLayoutCompat(fragment.getContext());
                    EditText nameInput = new EditText(fragment.getContext());
                    // Prefilled with the full current file name, extension included.
                    nameInput.setText(file.getName());
                    nameInput.setSingleLine(true);
                    LinearLayout.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // 20dp in pixels
                    int margin = (int) (fragment.getContext().getResources().getDisplayMetrics().density * 20.0F + 0.5F);
                    // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.33,
                    // 20 × 1.33 = 26.6, plus 0.5 gives 27.1, which becomes 27 px. The bottom
                    // margin stays 0.
                    params.setMargins(margin, margin, margin, 0);
                    nameInput.setLayoutParams(params);
                    container.addView(nameInput);
                    builder.setView(container);
                    // RenameFileListener reads the edited text from nameInput when the user
                    // confirms.
                    builder.setPositiveButton("确认", new RenameFileListener(fragment, nameInput, file));
                    builder.setNegativeButton("取消", new CancelDialogListener(fragment));
                    builder.create().show();
                } else {
                    // Shown when the entity's path no longer exists on disk.
                    fragment.showToast("录音保存失败");
                }
                break;
            }
            case 1: {
                File file = new File(entity.getPath());
                if (file.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // From Android 7.0, a file Uri cannot be passed to another app, so a content
                    // Uri is obtained through FileProvider and read access is granted on the
                    // intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // >= 7.0
                        Uri contentUri = FileProvider.getUriForFile(fragment.getContext(),
                                "com.obvevia.callrecord.fileprovider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Before 7.0, the plain file Uri is passed as the stream.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    shareIntent.setType("audio/x-wav");
                    shareIntent.setType("audio/x-mpeg");
                    shareIntent.setType("*/*");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFlags above replaced all earlier flags, including the read grant from the
                    // 7.0-and-later branch, so the grant is added back here.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Started through the activity as a chooser. If the file is missing, the share
                    // branch does nothing and shows no toast.
                    fragment.getActivity().startActivity(Intent.createChooser(shareIntent, "分享文件"));
                }
                break;
            }
            case 2: {
                //delete record files
                String title = options[which];
                File file = new File(entity.getPath());
                if (file.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle(title);
                    // The confirmation message shows the entity's display name, not its path.
                    builder.setMessage(String.format("确认删除?\n  [%s]", entity.getName()));
                    // DeleteRecordListener deletes the file and then refreshes the fragment's
                    // list.
                    builder.setPositiveButton("确认", new DeleteRecordListener(fragment, file));
                    builder.setNegativeButton("取消", new DismissDialogListener(fragment));
                    builder.create().show();
                } else {
                    fragment.showToast("录音保存失败");
                }
                break;
            }
        }
    }
}
