/*
 * Handles long presses on a record row. It looks up the record at the holder's current adapter
 * position in the callback fragment's recordAdapter list. Then it shows an options dialog to
 * rename, send or delete the record, and RecordOptionsListener handles the choice. The long press
 * is consumed even when no handler is set.
 */
package app.ui.adapter;

import app.common.LongClickHandler;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.entity.RecordEntity;

import app.ui.dialog.RecordFragment;
import app.ui.dialog.RecordFragment.ItemLongClickCallback;
import app.ui.dialog.RecordOptionsListener;

/**
 * 录音列表项的长按监听器
 */
public class RecordItemLongClickListener implements View.OnLongClickListener {
    public final RecordListAdapter adapter;
    public final RecordListAdapter.RecordViewHolder holder;

    public RecordItemLongClickListener(RecordListAdapter adapter, RecordListAdapter.RecordViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        LongClickHandler callback = adapter.longClickListener;
        if (callback != null) {
            int pos = holder.getAdapterPosition();
            // The same rule as for taps applies: longClickListener must be a
            // RecordFragment.ItemLongClickCallback for this cast to succeed.
            RecordFragment.ItemLongClickCallback cb = (ItemLongClickCallback) callback;
            RecordEntity entity = cb.fragment.recordAdapter.records.get(pos);
            // 长按操作的选项列表
            final String[] options = {"修改录音名称", "发送", "删除该记录"};
            AlertDialog.Builder builder = new AlertDialog.Builder(cb.fragment.getContext());
            builder.setTitle("操作");
            builder.setItems(options, new RecordOptionsListener(cb.fragment, options, entity));
            builder.create().show();
        }
        // Returning true consumes the long press, so releasing it does not also run the item's
        // click listener.
        return true;
    }

}
