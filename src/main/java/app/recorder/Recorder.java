/*
 * Drives a recording session and turns file and error events into listener callbacks run on the
 * handler's thread. start blocks double starts with an atomic flag, checks permission through the
 * core's callback, readies and initializes recorderCore, then launches its record thread.
 * AudioFileHelper reports back through onSaveFailure and SaveSuccessTask. onError discards partial
 * output when saving is enabled, then posts a message chosen by code. context must be set before
 * any permission check.
 */
package app.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import json.serializer.AdUtils;

import util.Logger;

public class Recorder implements RecordFileListener, RecorderCallback {
    public AudioFileHelper fileHelper;
    public AudioConfig recordConfig;
    public RecorderCore recorderCore;
    public int status; //状态
    public Context context;
    public AdUtils listener; //录音监听器
    public boolean saveEnabled;
    /**
     * Turned into a byte array by RecorderStopTask when a listener is set.
     */
    public ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();

    public AtomicBoolean started = new AtomicBoolean(false);
    /**
     * A Handler built without a looper argument binds to the constructing thread's looper, so
     * every posted task runs on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Wires a new AudioFileHelper back to this recorder as its file listener.
     */
    public Recorder(RecorderStartTask task) {
        fileHelper = new AudioFileHelper(this);
    }

    /**
     * Start audio recording
     */
    public boolean start() {
        // The atomic flip makes a second start fail even from another thread; a start that fails
        // clears it again, and otherwise the record thread clears it once the file is saved.
        if (!started.compareAndSet(false, true)) {
            Logger.error("IRecorder", "Start failed , Because the IRecorder already started");
            return false;
        }
        // running is set before the readiness checks and rolled back below if they fail.
        recorderCore.running = true;
        boolean isRecorderReady;
        // Holding the core's lock makes the ready check, initialization and thread start one step
        // for any other code that synchronizes on it.
        synchronized (recorderCore) {
            RecorderCallback callback = recorderCore.callback;
            if (callback != null) {
                // the core's callback checks the RECORD_AUDIO permission
                final Recorder recorder = (Recorder) callback;
                if (!recorder.hasRecordPermission()) {
                    Logger.error("IRecorder",
                            "set recorder failed,because no RECORD_AUDIO permission was granted");
                    recorder.onError(3);
                }
                // Rechecked after the denial branch, so a denied permission reports error 3 once
                // and yields false.
                isRecorderReady = recorder.hasRecordPermission();
            } else {
                // With no callback on the core, the permission check is skipped.
                isRecorderReady = true;
            }
            if (isRecorderReady) {
                Log.d("Recorder", "doRecordReady");
                // doRecordReady can still veto the start after permission passes.
                isRecorderReady = recorderCore.doRecordReady();
            }

            if (isRecorderReady) {
                Log.d("Recorder", "initializeRecord");
                recorderCore.initializeRecord();

                Log.d("Recorder", "doRecordStart");
                // A new thread is created on every successful start, each running the same
                // recordTask.
                recorderCore.recordThread = new Thread(recorderCore.recordTask);
                recorderCore.recordThread.start();
            }
        }
        // On failure running and started are reset, and false is returned.
        if (!isRecorderReady) {
            recorderCore.running = false;
            started.set(false);
            return false;
        }

        Logger.debug("IRecorder", "IRecorder Started");
        return true;
    }

    public static class InstanceHolder {
        /**
         * Built on first access to InstanceHolder, with a null start task.
         */
        public static final Recorder instance = new Recorder(null);
    }

/**
 * Logs the reason, then forwards it to the listener's onWarn on the handler thread.
 */
public void onSaveFailure(String failureMessage) {
    Logger.debug("IRecorder", "save record file failure, this reason is " + failureMessage);
    handler.post(new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onWarn((failureMessage));
            }
        }
    });
}

public void onError(final int error) {
    // Partial output is discarded only when saving is enabled.
    if (saveEnabled) {
        // drop what was recorded so far
        AudioFileHelper helper = fileHelper;
        switch (helper.fileType) {
            case MP3:
                if (helper.mp3Encoder != null) {
                    // FinishListener clears the helper's encoder once finishing completes.
                    helper.mp3Encoder.finish(new FinishListener(helper));
                } else {
                    Logger.debug("AudioFileHelper", "mp3EncodeThread is null, 代码业务流程有误，请检查！！ ");
                }
                break;
            case WAV:
            case PCM:
                File file = helper.file;
                if (file != null) {
                    if (file.exists()) {
                        helper.file.delete();
                    }
                    // Clearing the file makes a later saveRecord report a failure instead of
                    // writing a header.
                    helper.file = null;
                }
                break;
            default:
                break;
        }
    }
    handler.post(new Runnable() {
        @Override
        public void run() {
            String errorMessage;
            // Codes 0, 1 and 3 get their own messages and any other code gets the default one; for
            // example, start passes 3 on a denied permission.
            switch (error) {
                case 0:
                    errorMessage = "启动或录音时抛出异常Exception";
                    break;
                case 1:
                    errorMessage = "Recorder.read() 过程中发生错误";
                    break;
                case 3:
                    errorMessage = "当前应用没有录音权限或者录音功能被占用";
                    break;
                default:
                    errorMessage = "未知错误";
            }
            if (listener != null) {
                listener.onFailed(error, errorMessage);
            }
        }
    });
}
    /**
     * Checks whether the RECORD_AUDIO permission is granted
     *
     * @return Result of permission check
     */
    public boolean hasRecordPermission() {
        // Throws IllegalStateException when context was never set.
        if (context == null) {
            throw new IllegalStateException("请先在Application或Activity中调用 IRecorder.getInstance.init() 初始化！");
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

}
