// Stand-in for the ad network SDK, which cannot be had here. The SDK "starts", and every ad
// request answers "no ad" through its listener, so the app's own no-ad paths run.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** A reward video that never loads: {@link #loadAD()} answers {@code onError} on the main thread. */
public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new AdError());
                }
            }
        });
    }

    /** There is never a loaded ad. */
    public boolean isValid() {
        return false;
    }

    /** Nothing to show. */
    public void showAD() {
    }
}
