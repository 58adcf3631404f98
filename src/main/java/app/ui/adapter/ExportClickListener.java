/*
 * Handles taps on a record's export area. It reads the record from the list of the fragment held
 * by the adapter's export callback. If that record's file exists, it shows a confirm dialog whose
 * buttons pass the fragment to ExportRecordListener (with the record) or to DismissListener. If
 * the file is missing, it shows a toast instead. Nothing happens when no export listener is set.
 */
package app.ui.adapter;

import app.ad.AdManager;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.entity.RecordEntity;

import app.ui.dialog.DismissListener;
import app.ui.dialog.ExportRecordListener;
import app.ui.dialog.RecordFragment;
import app.ui.dialog.RecordFragment.ExportCallback;

import java.io.File;
import java.util.Objects;

public class ExportClickListener implements View.OnClickListener {
    public final RecordListAdapter adapter;
    /**
     * Fixed when onBindViewHolder creates this listener; it is not read again at click time.
     */
    public final int position;

    public ExportClickListener(RecordListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        RecordListAdapter.OnRecordActionListener callback = adapter.exportListener;
        if (callback != null) {
            // The cast requires exportListener to be a RecordFragment.ExportCallback. The record
            // comes from that fragment's recordAdapter list.
            RecordEntity record = ((ExportCallback) callback).fragment.recordAdapter.records.get(position);
            RecordFragment fragment = ((ExportCallback) callback).fragment;
            Objects.requireNonNull(fragment);
            String recordPath = record.getPath();
            File file = new File(recordPath);
            if (file.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle("导出");
                // The message text depends on whether AdManager.initialized is set.
                builder.setMessage(AdManager.initialized ? String.format("观看广告并导出录音文件\n  [%s]", record.getName())
                        : String.format("导出录音文件\n  [%s]", record.getName()));
                builder.setPositiveButton("确认导出", new ExportRecordListener(fragment, record));
                builder.setNegativeButton("取消导出", new DismissListener(fragment));
                builder.create().show();
            } else {
                fragment.showToast("录音文件不存在");
            }
        }
    }
}
