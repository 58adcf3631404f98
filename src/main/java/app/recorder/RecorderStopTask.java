/*
 * Runnable that, when the recorder has a listener, builds a byte array from pcmBuffer and then
 * reports the stop.
 */
package app.recorder;

public class RecorderStopTask implements Runnable {
    public final Recorder recorder;

    public RecorderStopTask(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        if (recorder.listener != null) {
            recorder.pcmBuffer.toByteArray();
            recorder.listener.onStop();
        }
    }
}
