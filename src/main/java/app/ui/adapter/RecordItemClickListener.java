/*
 * Handles taps on a record row. It opens AudioPlayActivity from the fragment held by the adapter's
 * click callback and passes the tapped record's name as the "voiceName" extra. Nothing happens
 * while the adapter's clickListener is null.
 */
package app.ui.adapter;

import app.common.ItemClickHandler;

import android.content.Intent;
import android.view.View;


import com.obvevia.callrecord.ui.AudioPlayActivity;

import app.ui.dialog.RecordFragment;
import app.ui.dialog.RecordFragment.ItemClickCallback;

/**
 * 录音列表项的点击监听器
 */
public final class RecordItemClickListener implements View.OnClickListener {
    public final RecordListAdapter adapter;
    public final RecordListAdapter.RecordViewHolder holder;

    public RecordItemClickListener(RecordListAdapter adapter, RecordListAdapter.RecordViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ItemClickHandler callback = adapter.clickListener;
        if (callback != null) {
            // Read at click time from the holder, not at bind time, so it follows the row's
            // current place in the adapter.
            int pos = holder.getAdapterPosition();
            // clickListener must be a RecordFragment.ItemClickCallback; any other ItemClickHandler
            // fails this cast.
            RecordFragment.ItemClickCallback cb = (ItemClickCallback) callback;
            Intent intent = new Intent(cb.fragment.getActivity(), AudioPlayActivity.class);
            intent.putExtra("voiceName", cb.fragment.recordAdapter.records.get(pos).getName());
            cb.fragment.startActivity(intent);
        }
    }
}
