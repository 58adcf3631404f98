/*
 * Settings screen with an auto-record switch, a save-format label, three rows that open other
 * screens and an ad banner. initView looks up the views, loads the switch and the label from
 * preferences, and saves switch changes back. afterLoad attaches a RowClickListener to each row,
 * with an index that picks the action. The format label is a public field so that
 * AudioFormatListener can update it after the user picks a format.
 */
package app.ui.dialog;

import app.ad.AdManager;
import app.base.BaseLazyFragment;
import util.PrefsHelper;

import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.obvevia.callrecord.R;

public class RecordSettingsFragment extends BaseLazyFragment {
    public final static int baseIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_settings;
    }

    @Override
    public void initData() {
        FrameLayout bannerContainer = findView(R.id.fl_ad_container);
        // The banner goes into the fl_ad_container frame of this fragment's layout.
        AdManager.showBanner(getActivity(), bannerContainer);
    }

    public LinearLayoutCompat clauseRow;
    public LinearLayoutCompat clause02Row;
    public LinearLayoutCompat aboutRow;
    public LinearLayoutCompat formatRow;

    @Override
    public void initView() {
        clauseRow = findView(R.id.ll_item_clause);
        clause02Row = findView(R.id.ll_item_clause_02);
        aboutRow = findView(R.id.ll_item_about);

        formatRow = findView(R.id.ll_item_save_format);
        SwitchCompat autoSwitch = findView(R.id.switch_record);
        // Auto-record counts as on until the user turns it off.
        autoSwitch.setChecked(PrefsHelper.getInstance(getContext()).getBoolean("auto_record", true));
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before the listener
                // returns.
                PrefsHelper.preferences.edit().putBoolean("auto_record", isChecked).commit();
            }
        });
        // The default ".wav" matches the extension AudioFormatListener saves for the first list
        // item.
        String recordFormat = PrefsHelper.getInstance(getContext()).getString("record_format", ".wav");
        formatText = findView(R.id.text_format);
        formatText.setText(recordFormat);
    }

    @Override
    public void afterLoad() {
        // The indexes 0 to 3 must match the cases in RowClickListener.onClick. The rows are set in
        // initView, so this method needs initView to have run first, or these calls fail on null
        // rows.
        clauseRow.setOnClickListener(new RowClickListener(this, 0));
        clause02Row.setOnClickListener(new RowClickListener(this, 1));
        aboutRow.setOnClickListener(new RowClickListener(this, 2));
        formatRow.setOnClickListener(new RowClickListener(this, 3));
    }

    /**
     * Set in initView. AudioFormatListener writes the newly picked extension into it.
     */
    public TextView formatText;
}
