/*
 * Reacts to splash ad events. The container is made visible when the ad loads or is exposed. The
 * dismiss action runs through RewardHolder.mainHandler either when the ad is dismissed or one
 * second after no ad is available, so the caller moves on in both cases.
 */
package app.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import util.Logger;

public class SplashListener implements SplashADListener
{
    public final Runnable onDismiss;
    public final FrameLayout container;

    public SplashListener(Runnable dismissFunction, FrameLayout frameLayout)
    {
        this.onDismiss = dismissFunction;
        this.container = frameLayout;
    }

    @Override
    public void onADDismissed()
    {
        Logger.info("GDTADManager", String.format("onADDismissed"));
        // Posting runs the dismiss action on the handler's looper thread instead of the SDK's
        // callback thread.
        RewardHolder.mainHandler.post(this.onDismiss);
    }

    @Override
    public void onADTick(long j)
    {
        Logger.info("GDTADManager", String.format("onADTick: %d", j));
    }

    @Override
    public void onADExposure()
    {
        Logger.info("GDTADManager", String.format("onADExposure"));
        this.container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADPresent()
    {
        Logger.info("GDTADManager", String.format("onADPresent"));
    }

    @Override
    public void onADClicked()
    {
        Logger.info("GDTADManager", String.format("onADClicked"));
    }

    @Override
    public void onADLoaded(long j)
    {
        Logger.info("GDTADManager", String.format("onADLoaded: %d", j));
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoAD(AdError adError)
    {
        Logger.info("GDTADManager", String.format("onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        // Waits 1000 ms instead of dismissing at once; the container's visibility is left
        // unchanged here.
        RewardHolder.mainHandler.postDelayed(this.onDismiss, 1000);
    }

}
