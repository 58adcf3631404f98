/*
 * Gathers three unrelated roles in one class. Static helpers build storage paths under
 * App.instance's files directory, so App.instance must be set before they are called. Static
 * helpers also report whether the device has a connected network. The recorder callbacks only log,
 * except onEvent, which also posts to EventBus. The banner listener methods only log the ad SDK's
 * lifecycle under a fixed tag.
 */
package json.serializer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import com.obvevia.callrecord.App;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import event.RecordFinishedEvent;
import util.Logger;

/**
 * Banner callbacks for the settings banner, the shared storage paths, and the listener of the call
 * recorder (app.recorder.Recorder): a saved recording posts a RecordFinishedEvent.
 */
public class AdUtils implements UnifiedBannerADListener {

    public AdUtils(FrameLayout frameLayout) {
    }

    /**
     * Where recordings live: "voice" in the app's files directory.
     */
    public static String getVoiceDir() {
        // Only the path is built here and no directory is created. With a files directory F the
        // result is F/voice.
        return new File(App.instance.getFilesDir(), "voice").getAbsolutePath();
    }

    /**
     * Logger's per-day files: "log" in the app's files directory.
     */
    public static String getLogDir() {
        return new File(App.instance.getFilesDir(), "log").getAbsolutePath();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and the absence of any active network give null, and
        // null counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void onStart() {
        Logger.debug("AdUtils", "record start");
    }

    public void onStop() {
        Logger.debug("AdUtils", "record stop");
    }

    /**
     * A call recording was saved at path.
     */
    public void onEvent(String path) {
        Logger.debug("AdUtils", "record saved: ", path);
        // The event carries no path. It goes to EventBus's default instance, so only subscribers
        // registered on that instance receive it, and they must look up the saved files
        // themselves.
        EventBus.getDefault().post(new RecordFinishedEvent());
    }

    public void onWarn(String message) {
        Logger.warn("AdUtils", message);
    }

    public void onFailed(int error, String message) {
        Logger.error("AdUtils", error, message);
    }

    @Override
    public void onNoAD(AdError adError) {
        // The error code is formatted with %d, so getErrorCode must return an integer type.
        Logger.info("GDTADManager", String.format("fetchBannerAD onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADReceive() {
        Logger.info("GDTADManager", "fetchBannerAD onADReceive");
    }

    @Override
    public void onADExposure() {
        Logger.info("GDTADManager", "fetchBannerAD onADExposure");
    }

    @Override
    public void onADClosed() {
        Logger.info("GDTADManager", "fetchBannerAD onADClosed");
    }

    @Override
    public void onADClicked() {
        Logger.info("GDTADManager", "fetchBannerAD onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Logger.info("GDTADManager", "fetchBannerAD onADLeftApplication");
    }
}
