/*
 * Handles a pick in the audio-format list dialog: it dismisses the dialog, turns the picked index
 * into a file extension, saves that extension as a preference and shows it in the settings
 * screen's format label.
 */
package app.ui.dialog;

import util.PrefsHelper;

import android.content.DialogInterface;

public class AudioFormatListener implements DialogInterface.OnClickListener {

    public final RecordSettingsFragment settingsFragment;

    public AudioFormatListener(RecordSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        String format;
        // The which index follows the order of the list built in RowClickListener: 0 is wav, 1 is
        // mp3 and 2 is pcm. Any other index returns after the dismiss, and neither the preference
        // nor the label changes.
        switch (which) {
            case 0:
                format = ".wav";
                break;
            case 1:
                format = ".mp3";
                break;
            case 2:
                format = ".pcm";
                break;
            default:
                return;
        }
        // The "record_format" key is the same one RecordSettingsFragment reads, with ".wav" as its
        // default. The value is stored with its leading dot.
        PrefsHelper.getInstance(settingsFragment.getContext()).putString("record_format", format);
        settingsFragment.formatText.setText(format);
    }

}
