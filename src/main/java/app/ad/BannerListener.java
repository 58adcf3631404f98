/*
 * Receives banner ad events and only logs them under one shared tag; no callback changes the
 * container or any shared state.
 */
package app.ad;

import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import util.Logger;

public class BannerListener implements UnifiedBannerADListener
{
    /**
     * The container argument is not kept, so this listener never hides or shows the banner's view.
     */
    public BannerListener(FrameLayout frameLayout)
    {

    }

    @Override
    //ad已展示
    public void onADExposure()
    {
        Logger.info("GDTADManager", String.format("fetchAboutAD onADExposure"));
    }

    @Override
    //ad已點選
    public void onADClicked()
    {
        Logger.info("GDTADManager", String.format("fetchAboutAD onADClicked"));
    }

    @Override
    //接收到廣告回調
    public void onADReceive()
    {
            Logger.info("GDTADManager", String.format("fetchAboutAD onADReceive"));
    }

    @Override
    //沒有可用的廣告
    public void onNoAD(AdError adError)
    {
        // Records the error code and message; nothing is retried.
        Logger.info("GDTADManager", String.format("fetchAboutAD onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    //ad已關閉
    public void onADClosed()
    {
        Logger.info("GDTADManager", String.format("fetchAboutAD onADClosed"));
    }

    @Override
    //使用者離開應用
    public void onADLeftApplication()
    {
        Logger.info("GDTADManager", String.format("fetchAboutAD onADLeftApplication"));
    }


}
