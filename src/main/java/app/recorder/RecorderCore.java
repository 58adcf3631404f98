/*
 * Wraps one AudioRecord for a Recorder. doRecordReady builds it from the recorder's AudioConfig,
 * initializeRecord starts capture, and recordTask, run on a thread, hands each buffer to the
 * recorder's AudioFileHelper until running is cleared or a read fails. running is volatile because
 * another thread, such as RecordService, clears it to stop the loop. Failures go to
 * recorder.onError: 0 for a bad buffer size or an exception, 3 for an AudioRecord that is not
 * initialized, and 1 for a failed read.
 */
package app.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import util.Logger;

/**
 * Reads AudioRecord on recordThread while running and hands each buffer to the recorder's
 * AudioFileHelper. When running goes false the file is saved and Recorder.started is cleared, so
 * a later start works.
 */
public class RecorderCore {
    public final Recorder recorder;
    public volatile boolean running;
    public RecorderCallback callback;
    public Thread recordThread;
    public AudioRecord audioRecord;
    /**
     * This is the minimum buffer size in bytes from getMinBufferSize, and recordTask also uses it
     * as the size of each read.
     */
    public int bufferSize;

    public RecorderCore(Recorder recorder) {
        this.recorder = recorder;
        this.callback = recorder;
    }

    /**
     * Creates the AudioRecord from the recorder's config; false when it cannot be initialized.
     */
    public boolean doRecordReady() {
        AudioConfig config = recorder.recordConfig;
        bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.encodingConfig);
        // getMinBufferSize returns a negative error code for a format it cannot handle, so any
        // result of zero or less ends setup here.
        if (bufferSize <= 0) {
            Logger.error("RecorderCore", "getMinBufferSize failed: ", bufferSize);
            recorder.onError(0);
            return false;
        }
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate,
                    config.channelConfig, config.encodingConfig, bufferSize);
        } catch (Exception e) {
            Logger.error("RecorderCore", e);
            audioRecord = null;
        }
        // The constructor can return an object whose state is not STATE_INITIALIZED, so that
        // object is released before giving up to free its native resources.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.error("RecorderCore", "AudioRecord not initialized");
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            recorder.onError(3);
            return false;
        }
        return true;
    }

    public void initializeRecord() {
        audioRecord.startRecording();
    }

    public Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            // The start notice is posted to the recorder's handler before the first read, so it
            // runs on the handler's thread and not on this one.
            recorder.handler.post(new RecorderStartTask(recorder));
            AudioFileHelper helper = recorder.fileHelper;
            byte[] buffer = new byte[bufferSize];
            boolean failed = false;
            try {
                while (running) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A negative result is an AudioRecord error code. Zero only means nothing was
                    // read, and the loop goes on.
                    if (read < 0) {
                        Logger.error("RecorderCore", "AudioRecord.read failed: ", read);
                        recorder.onError(1);
                        failed = true;
                        break;
                    }
                    if (read > 0) {
                        helper.writeAudioData(helper.file, buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                Logger.error("RecorderCore", e);
                recorder.onError(0);
                failed = true;
            }
            // running is cleared here too, so a loop that ended by error or exception reads as
            // stopped to other threads.
            running = false;
            try {
                audioRecord.stop();
            } catch (Exception e) {
                Logger.error("RecorderCore", e);
            }
            audioRecord.release();
            // The field is nulled after release so that a later doRecordReady creates a fresh
            // AudioRecord.
            audioRecord = null;
            // After an error onError has already dealt with the partial file.
            if (!failed) {
                helper.saveRecord();
            }
            recorder.handler.post(new RecorderStopTask(recorder));
            // started is cleared last, after the save and the stop notice, so a new start cannot
            // begin while this file is still being written.
            recorder.started.set(false);
        }
    };
}
