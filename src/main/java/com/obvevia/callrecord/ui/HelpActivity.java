/*
 * Shows a help page in a WebView when the device is online, and otherwise a toast asking the user
 * to connect. Then it puts a banner ad across the top of the screen, sized to the screen width, if
 * both ad flags are true.
 */
package com.obvevia.callrecord.ui;

import app.ad.BannerListener;

import json.serializer.AdUtils;

import app.ad.RewardHolder;
import app.ad.AdManager;

import android.graphics.Point;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import util.Logger;

public class HelpActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void initViews() {
        // Without a connection the page is never requested and the WebView stays empty.
        if( AdUtils.isNetworkConnected(this) ) {
            WebView webView = findViewById( R.id.webView );
            webView.loadUrl("http://api.example/appsversion/help_accessibilityservice.html");
        } else {
            showToast("请连接网络查看！");
        }


        FrameLayout adFrame = findViewById(R.id.adTopLayout);

        // Each failure is only logged, and the ad frame keeps whatever it held.
        if (!AdManager.initialized) {
            Logger.error("ADManager", "AD Manager Not Init");
        } else if (!RewardHolder.sdkInitialized) {
            Logger.error("GDTADManager", "GDT AD ADK Init Fail");
        } else {
            UnifiedBannerView bv = new UnifiedBannerView(this, "YOUR_HELP_BANNER_POS_ID", new BannerListener(adFrame));
            Point sPoint = new Point();
            getWindowManager().getDefaultDisplay().getSize(sPoint);
            int w = sPoint.x;
            // Height is width / 6.4, rounded; for example, 720 px wide gives 112.5, rounded to 113
            // px.
            int h = Math.round(w / 6.4f);
            // Removes earlier views so only this banner remains.
            adFrame.removeAllViews();
            adFrame.addView(bv, new FrameLayout.LayoutParams(w, h));

            bv.loadAD();
        }
    }

    @Override
    public void initListeners() {

    }
}
