/*
 * RecyclerView adapter for a list of call recordings. Each row shows the name, the create time, a
 * readable file size and an optional duration. Every bind attaches tap, long-press and export
 * listeners that hold this adapter. Those listeners read the public handler fields only when they
 * fire, so the fields can be set after rows are bound.
 */
package app.ui.adapter;

import app.common.ItemClickHandler;
import app.common.LongClickHandler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.entity.RecordEntity;

import app.log.LogUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表的适配器
 */
public class RecordListAdapter extends RecyclerView.Adapter {
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Filled by copying in the constructor, so later changes to the caller's list do not show
     * here.
     */
    public final List<RecordEntity> records = new ArrayList<>();
    public ItemClickHandler clickListener;
    public LongClickHandler longClickListener;
    public OnRecordActionListener exportListener;

    public RecordListAdapter(List<RecordEntity> data, Context context) {
        if (data != null) {
            // 这里选择的是克隆数据
            records.clear();
            records.addAll(data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recorder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        RecordEntity record = records.get(position);
        viewHolder.nameView.setText(record.getName());
        viewHolder.dateView.setText(this.dateFormat.format(record.getCreateTime()));
        // 文件大小格式化
        TextView sizeView = viewHolder.sizeView;
        long length = record.getLength();
        StringBuffer sizeText = new StringBuffer();
        // The "###.0" pattern always prints one decimal. For example, 1536 bytes becomes 1.5
        // ("1.5KB"), and 3,500,000 bytes becomes 3.337…, printed as "3.3MB".
        DecimalFormat decimalFormat = new DecimalFormat("###.0");
        if (length >= 1073741824L) {
            sizeText.append(decimalFormat.format(length / 1073741824d)).append("GB");
        } else if (length >= 1048576L) {
            sizeText.append(decimalFormat.format(length / 1048576d)).append("MB");
        } else if (length >= 1024L) {
            sizeText.append(decimalFormat.format(length / 1024d)).append("KB");
        } else if (length <= 0L) {
            sizeText.append("0B");
        } else {
            sizeText.append((int) length).append("B");
        }
        sizeView.setText(sizeText.toString());
        // GONE also removes the view's space from the row when there is no duration.
        if (0 == record.getDuration()) {
            viewHolder.durationView.setVisibility(View.GONE);
        } else {
            viewHolder.durationView.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 and rounded up to whole seconds, so 1500 becomes
            // ceil(1.5) = 2.
            viewHolder.durationView.setText(LogUtil.formatDuration((int) (Math.ceil(record.getDuration() / 1000d))));
        }
        // 绑定点击事件
        viewHolder.itemView.setOnClickListener(new RecordItemClickListener(this, viewHolder));
        // 绑定长按事件
        viewHolder.itemView.setOnLongClickListener(new RecordItemLongClickListener(this, viewHolder));
        // 导出事件
        viewHolder.itemContainer.setOnClickListener(new ExportClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public interface OnRecordActionListener {
    }

    /**
     * A non-static inner class that looks up each row view once, when the holder is created.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameView; // RecordEntity的名称
        public AppCompatTextView dateView;
        public AppCompatTextView sizeView;
        public AppCompatTextView durationView;
        public LinearLayoutCompat itemContainer;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.undoIcon);
            this.dateView = itemView.findViewById(R.id.dateTime);
            this.sizeView = itemView.findViewById(R.id.tv_size);
            this.durationView = itemView.findViewById(R.id.progress);
            this.itemContainer = itemView.findViewById(R.id.itemContainer);
        }
    }
}
