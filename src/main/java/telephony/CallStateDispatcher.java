/*
 * Receives call states from a lazily created singleton's PhoneStateListener and turns them into
 * RecordService intents. The single recording flag pairs them up: one start per call, and a stop
 * only after a start this class sent. Both the listener and the instance are static, so the first
 * getInstance call fixes the context for the rest of the process.
 */
package telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvevia.callrecord.service.RecordService;

import util.Logger;
import util.PrefsHelper;

/**
 * Turns call states into RecordService actions: off-hook starts a recording when "auto_record" is
 * on (the default), and idle after that stops it.
 */
public class CallStateDispatcher {
    public static CallStateDispatcher instance;
    /**
     * Built in getInstance: the no-argument PhoneStateListener needs the calling thread's Looper.
     */
    public static PhoneStateListener phoneStateListener;

    public Context context;
    /**
     * True from a sent start until the next idle state. Repeated off-hook callbacks therefore send
     * no second start, and an idle with nothing started sends no stop.
     */
    public boolean recording;

    public CallStateDispatcher(Context context) {
        this.context = context;
    }

    public static CallStateDispatcher getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that an Activity passed in is not held. Contexts
            // passed to later calls are ignored.
            instance = new CallStateDispatcher(context.getApplicationContext());
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    instance.onCallStateChanged(state);
                }
            };
        }
        return instance;
    }

    public void onCallStateChanged(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // When auto_record is false no start is sent and recording stays false, so the
                // matching idle sends no stop either.
                if (!recording && PrefsHelper.getInstance(context).getBoolean("auto_record", true)) {
                    Logger.debug("CallStateDispatcher", "off-hook, start record");
                    recording = true;
                    sendAction("start_record");
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (recording) {
                    Logger.debug("CallStateDispatcher", "idle, stop record");
                    recording = false;
                    sendAction("stop_record");
                }
                break;
            default:
                break;
        }
    }

    public void sendAction(String action) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(action);
        // From API 26 a background startService call can throw IllegalStateException, so
        // startForegroundService is used there. The service then has to call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
