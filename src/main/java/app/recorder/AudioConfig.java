package app.recorder;

import android.media.AudioFormat;

/**
 * Recording format: 16 kHz, mono, 16-bit PCM unless changed.
 */
public class AudioConfig {
    public int sampleRate = 16000;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
}
