/*
 * Finish callback for the MP3 encoder that clears the helper's mp3Encoder, so the next
 * startRecording creates a new one.
 */
package app.recorder;

import app.encoder.Mp3EncodeThread;

public class FinishListener implements Mp3EncodeThread.OnFinishListener {
    public final AudioFileHelper helper;

    public FinishListener(AudioFileHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onFinish() {
        helper.mp3Encoder = null;
    }
}
