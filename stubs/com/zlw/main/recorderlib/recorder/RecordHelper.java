// Small working replacement for an audio recorder library that is not served here: only the
// members this app uses, written from its callers.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import app.encoder.Mp3EncodeThread;
import app.wav.WavUtils;
import callback.DataCallback;
import callback.ErrorCallback;
import callback.StateCallback;

/**
 * The one recorder of the process. Records from the microphone (16 kHz mono 16-bit) on its own
 * thread into a WAV, PCM or MP3 file. Pausing stops writing (the paused time is not in the file);
 * resuming continues into the same file; stopping finishes the file.
 *
 * <p>Every callback runs on the main thread; a callback that is null at delivery time is skipped.
 */
public class RecordHelper {

    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_STOP = 4;
    public static final int STATE_FINISH = 5;

    /** State changes: {@link #STATE_IDLE} .. {@link #STATE_FINISH}. */
    public StateCallback stateCallback;
    /** The sound level (dB, >= 0) and the raw bytes of each buffer recorded. */
    public DataCallback dataCallback;
    /** Errors: the recorder could not start, or the file could not be written. */
    public ErrorCallback errorCallback;
    /** The finished file, once a recording has been stopped and its file completed. */
    public ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(File file);
    }

    private static final class Holder {
        static final RecordHelper INSTANCE = new RecordHelper();
    }

    public static RecordHelper getInstance() {
        return Holder.INSTANCE;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = STATE_IDLE;
    /** The running recording, or null when idle. */
    private RecordThread thread;

    private RecordHelper() {
    }

    public int getState() {
        return state;
    }

    /** Starts recording into {@code path}; reports an error if a recording is still running. */
    public synchronized void start(String path, RecordConfig.RecordFormat format) {
        if (thread != null) {
            postError("A recording is already in progress");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            postError("No file path to record into");
            return;
        }
        thread = new RecordThread(new File(path), format == null ? RecordConfig.RecordFormat.WAV : format);
        thread.start();
    }

    public synchronized void pause() {
        if (state == STATE_RECORDING) {
            setState(STATE_PAUSE);
        }
    }

    public synchronized void resume() {
        if (state == STATE_PAUSE) {
            setState(STATE_RECORDING);
        }
    }

    /** Ends the recording; the file is finished on the recording thread. */
    public synchronized void stop() {
        if (thread == null || thread.stopRequested) {
            return;
        }
        thread.stopRequested = true;
        setState(STATE_STOP);
    }

    private synchronized boolean markRecording(RecordThread t) {
        if (t.stopRequested) {
            return false;
        }
        setState(STATE_RECORDING);
        return true;
    }

    private synchronized void markIdle(RecordThread t) {
        if (thread == t) {
            thread = null;
        }
        setState(STATE_IDLE);
    }

    private void setState(final int newState) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StateCallback cb = stateCallback;
                if (cb != null) {
                    cb.onStateChanged(newState);
                }
            }
        });
    }

    private void postError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ErrorCallback cb = errorCallback;
                if (cb != null) {
                    cb.onError(message);
                }
            }
        });
    }

    private void postData(final int db, final byte[] buffer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DataCallback cb = dataCallback;
                if (cb != null) {
                    cb.onDbUpdate(db);
                    cb.onBufferUpdate(buffer);
                }
            }
        });
    }

    private void postResult(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback cb = resultCallback;
                if (cb != null) {
                    cb.onResult(file);
                }
            }
        });
    }

    /** 20 * log10 of the mean absolute amplitude of 16-bit little-endian samples, at least 0. */
    static int calculateDb(byte[] data, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < samples; i++) {
            sum += Math.abs((short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8)));
        }
        double mean = (double) sum / samples;
        return mean < 1 ? 0 : (int) (20 * Math.log10(mean));
    }

    private final class RecordThread extends Thread {
        private final File file;
        private final RecordConfig.RecordFormat format;
        volatile boolean stopRequested;

        RecordThread(File file, RecordConfig.RecordFormat format) {
            super("RecordHelper");
            this.file = file;
            this.format = format;
        }

        @Override
        public void run() {
            try {
                File done = record();
                if (done != null) {
                    setState(STATE_FINISH);
                    postResult(done);
                }
            } finally {
                markIdle(this);
            }
        }

        /** Records until stopped; returns the finished file, or null after an error. */
        private File record() {
            int bufferSize = AudioRecord.getMinBufferSize(RecordConfig.SAMPLE_RATE,
                    RecordConfig.CHANNEL_CONFIG, RecordConfig.ENCODING);
            if (bufferSize <= 0) {
                bufferSize = RecordConfig.BYTES_PER_SECOND / 25;
            }
            AudioRecord audioRecord;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordConfig.SAMPLE_RATE,
                        RecordConfig.CHANNEL_CONFIG, RecordConfig.ENCODING, bufferSize);
            } catch (RuntimeException e) { // IllegalArgumentException, SecurityException
                postError("AudioRecord could not be created: " + e.getMessage());
                return null;
            }
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                postError("AudioRecord initialization failed");
                return null;
            }

            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            OutputStream out = null;
            Mp3EncodeThread encoder = null;
            long dataBytes = 0;
            boolean ok = true;
            try {
                if (format == RecordConfig.RecordFormat.MP3) {
                    encoder = new Mp3EncodeThread(file, bufferSize);
                    encoder.start();
                } else {
                    out = new BufferedOutputStream(new FileOutputStream(file));
                }
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IOException("AudioRecord did not start (microphone busy?)");
                }
                if (markRecording(this)) {
                    byte[] buffer = new byte[bufferSize];
                    while (!stopRequested) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            throw new IOException("AudioRecord read error " + n);
                        }
                        if (n == 0 || state != STATE_RECORDING) {
                            continue; // paused: the samples are dropped
                        }
                        if (encoder != null) {
                            short[] samples = new short[n / 2];
                            for (int i = 0; i < samples.length; i++) {
                                samples[i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                            }
                            encoder.addChunk(new Mp3EncodeThread.AudioChunk(samples, n));
                        } else {
                            out.write(buffer, 0, n);
                        }
                        dataBytes += n;
                        byte[] copy = new byte[n];
                        System.arraycopy(buffer, 0, copy, 0, n);
                        postData(calculateDb(copy, n), copy);
                    }
                }
            } catch (IOException | RuntimeException e) {
                ok = false;
                postError("Recording failed: " + e.getMessage());
            } finally {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                audioRecord.release();
            }
            stopRequested = true;
            return finishFile(out, encoder, dataBytes) && ok ? file : null;
        }

        private boolean finishFile(OutputStream out, Mp3EncodeThread encoder, long dataBytes) {
            try {
                if (encoder != null) {
                    final CountDownLatch finished = new CountDownLatch(1);
                    encoder.finish(new Mp3EncodeThread.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            finished.countDown();
                        }
                    });
                    finished.await();
                    if (encoder.getError() != null) {
                        throw encoder.getError();
                    }
                }
                if (out != null) {
                    out.close();
                    if (format == RecordConfig.RecordFormat.WAV) {
                        byte[] header = WavUtils.generateWavHeader((int) dataBytes, RecordConfig.SAMPLE_RATE,
                                RecordConfig.CHANNELS, RecordConfig.BITS_PER_SAMPLE);
                        WavUtils.writeHeader(file, header);
                    }
                }
                return true;
            } catch (IOException e) {
                postError("Could not finish " + file + ": " + e.getMessage());
                return false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
