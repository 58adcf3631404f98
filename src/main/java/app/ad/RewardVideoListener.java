/*
 * Handles reward video events. onVideoCached and onADLoad show the ad held in
 * RewardHolder.rewardVideoAd when it is valid, and onReward and onError both invoke the caller's
 * RewardCallback. That field must point at the ad this listener serves before loading starts,
 * since both show paths read it directly. The other events are only logged.
 */
package app.ad;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import util.Logger;

public class RewardVideoListener implements RewardVideoADListener
{
    /**
     * May be null; both grant paths check for null before calling it.
     */
    public final RewardHolder.RewardCallback callback;

    public RewardVideoListener(RewardHolder.RewardCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onVideoCached()
    {
        Logger.info("GDTADManager", String.format("fetchADExportRecord onVideoCached"));
        // Showing is skipped when the ad reports itself invalid, and no retry or callback follows
        // in that case.
        if (RewardHolder.rewardVideoAd.isValid())
        {
            RewardHolder.rewardVideoAd.showAD();
        }

    }

   @Override
   public void onReward(Map<String, Object> map) {
       Logger.info("GDTADManager", String.format("fetchADExportRecord onReward"));
       RewardHolder.RewardCallback rewardCallback = callback;
       if (rewardCallback != null) {
           rewardCallback.onRewardGranted();
       }
    }

    @Override
   public void onADExpose()
    {
        Logger.info("GDTADManager", String.format("fetchADExportRecord onADExpose"));
    }

    @Override
    public void onError(AdError adError) {
        // An error also grants the reward, so the waiting caller proceeds whether or not a reward
        // was earned.
        RewardHolder.RewardCallback rewardCallback = callback;
        if (rewardCallback != null) {
            rewardCallback.onRewardGranted();
        }
        Logger.info("GDTADManager", String.format("fetchADExportRecord onError, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onVideoComplete()
    {
        Logger.info("GDTADManager", String.format("fetchVideoPalyAD onVideoComplete"));
    }

    @Override
    public void onADClose() {
        Logger.info("GDTADManager", String.format("fetchVideoPalyAD onADClose"));
    }

    @Override
    public void onADLoad() {
        Logger.info("GDTADManager", String.format("fetchADExportRecord onADLoad"));
        // Same show step as onVideoCached, so the ad may be asked to show from either callback.
        if (RewardHolder.rewardVideoAd.isValid()) {
            RewardHolder.rewardVideoAd.showAD();
        }
    }

    @Override
    public void onADClick()
    {
        Logger.info("GDTADManager", String.format("fetchADExportRecord onADClick"));
    }

    @Override
    public void onADShow()
    {
        Logger.info("GDTADManager", String.format("fetchADExportRecord onADShow"));
    }


}
