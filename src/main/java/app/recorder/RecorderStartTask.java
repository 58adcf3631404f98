/*
 * Runnable that tells the recorder's listener recording has started, then logs it. Without a
 * listener, only the log line runs.
 */
package app.recorder;

import util.Logger;

public class RecorderStartTask implements Runnable {
    public final Recorder recorder;

    public RecorderStartTask(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        if (recorder.listener != null) {
            recorder.listener.onStart();
        }
        Logger.debug("IRecorder", "onRecorderStart");
    }
}
