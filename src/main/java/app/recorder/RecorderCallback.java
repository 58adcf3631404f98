package app.recorder;

/**
 * Marks the RecorderCore's callback; Recorder.start casts it to Recorder to check the permission.
 */
public interface RecorderCallback {
}
