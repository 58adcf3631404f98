/*
 * Static state shared by the ad classes: the SDK start flag, a handler, the active reward video
 * ad, and the reward callback type.
 */
package app.ad;

import android.os.Handler;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class RewardHolder
{
    public static boolean sdkInitialized = false;
    public static final Handler mainHandler = new Handler();
    public static RewardVideoAD rewardVideoAd;
    
    public interface RewardCallback
    {
        void onRewardGranted();
    }
}
