/*
 * Routes a tap on a settings row by the index it was built with. Indexes 0 to 2 start the first
 * clause screen, the second clause screen and the about screen. Any other index opens a
 * format-picker dialog whose picks AudioFormatListener handles.
 */
package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.ui.AboutActivity;
import com.obvevia.callrecord.ui.Clause02Activity;
import com.obvevia.callrecord.ui.ClauseActivity;

import java.util.Objects;

public final class RowClickListener implements View.OnClickListener {
    public final int rowIndex;
    public final RecordSettingsFragment settingsFragment;

    public RowClickListener(RecordSettingsFragment settingsFragment, int rowIndex) {
        this.rowIndex = rowIndex;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        // The index is fixed in the constructor, so each row always takes the same branch.
        switch (rowIndex) {
            case 0:
                Objects.requireNonNull(settingsFragment).startActivity(new Intent(settingsFragment.getActivity(), ClauseActivity.class));
                return;
            case 1:
                Objects.requireNonNull(settingsFragment).startActivity(new Intent(settingsFragment.getActivity(), Clause02Activity.class));
                return;
            case 2:
                Objects.requireNonNull(settingsFragment).startActivity(new Intent(settingsFragment.getActivity(), AboutActivity.class));
                return;
            // Index 3, and any index not matched above, opens the format picker.
            default:
                // The order of these entries sets the which values that AudioFormatListener maps
                // to ".wav", ".mp3" and ".pcm". Reordering one list without the other would save
                // the wrong format. The entries have no leading dot, unlike the stored value.
                String[] option = new String[]{"wav", "mp3", "pcm"};
                final AlertDialog.Builder formatBuilder = new AlertDialog.Builder(settingsFragment.getContext());
                formatBuilder.setTitle("操作");
                // The listener gets the fragment so it can save the pick and update formatText.
                formatBuilder.setItems(option, new AudioFormatListener(settingsFragment));
                AlertDialog formatDialog = formatBuilder.create();
                formatDialog.show();
        }

    }
}
