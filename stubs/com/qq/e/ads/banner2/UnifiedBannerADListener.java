// Stand-in for the ad network SDK, which cannot be had here. The SDK "starts", and every ad
// request answers "no ad" through its listener, so the app's own no-ad paths run.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError adError);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
