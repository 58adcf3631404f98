package app.recorder;

/**
 * Marks the owner of an AudioFileHelper; AudioFileHelper casts it to Recorder to report results.
 */
public interface RecordFileListener {
}
