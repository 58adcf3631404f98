// Small working replacement for an audio recorder library that is not served here: only the
// members this app uses, written from its callers.
package com.zlw.main.recorderlib.recorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the record commands as intents and hands them to {@link RecordHelper}. Extra
 * {@code "action_type"}: 1 start (into extra {@code "path"}, in the format of
 * {@link #currentConfig}), 2 stop, 3 resume, 4 pause.
 */
public class RecordService extends Service {

    public static final String ACTION_TYPE = "action_type";
    public static final String PATH = "path";
    public static final int ACTION_START = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_RESUME = 3;
    public static final int ACTION_PAUSE = 4;

    /** The shared configuration: format and output directory of the next recording. */
    public static RecordConfig currentConfig = new RecordConfig();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        RecordHelper helper = RecordHelper.getInstance();
        switch (intent.getIntExtra(ACTION_TYPE, 0)) {
            case ACTION_START:
                helper.start(intent.getStringExtra(PATH), currentConfig.format);
                break;
            case ACTION_STOP:
                helper.stop();
                stopSelf(startId);
                break;
            case ACTION_RESUME:
                helper.resume();
                break;
            case ACTION_PAUSE:
                helper.pause();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }
}
