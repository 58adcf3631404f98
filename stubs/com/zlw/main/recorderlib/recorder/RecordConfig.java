// Small working replacement for an audio recorder library that is not served here: only the
// members this app uses, written from its callers.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.os.Environment;

/** Output format and directory of the next recording. Audio is always 16 kHz mono 16-bit PCM. */
public class RecordConfig {

    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNELS = 1;
    public static final int BITS_PER_SAMPLE = 16;
    public static final int BYTES_PER_SECOND = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;

    /** The output format. */
    public RecordFormat format = RecordFormat.WAV;

    /** The output directory, ending with "/". */
    public String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/";

    public enum RecordFormat {
        MP3(".mp3"),
        WAV(".wav"),
        PCM(".pcm");

        /** The file extension, with its dot. */
        public final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }
    }
}
