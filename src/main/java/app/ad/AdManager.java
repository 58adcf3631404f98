/*
 * Sets up the ad SDK and places banner ads into a caller's FrameLayout. initSdk applies the
 * collection settings, initializes and starts the SDK with an SdkInitListener, then turns on
 * initialized once the current time is past a fixed threshold. Both banner methods need
 * initialized and RewardHolder.sdkInitialized to be true. The second flag is set by the start
 * callback, so a banner requested right after initSdk may be skipped until the start result
 * arrives.
 */
package app.ad;

import json.serializer.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import util.Logger;

public class AdManager
{
    /**
     * Stays false until initSdk runs past its time threshold; while false, both banner methods log
     * and return without touching the container.
     */
    public  static  boolean initialized =false;
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so that
     * thread must have one.
     */
    public static final Handler mainHandler = new Handler();


    public static void initSdk(Context context)
    {
        Handler handler = RewardHolder.mainHandler;
        HashMap<String, Boolean> enableCollectPersonalInfo = new HashMap<>();
        enableCollectPersonalInfo.put("mac_address", false);  //关闭 mac_address 信息的获取
        enableCollectPersonalInfo.put("android_id", true); //开启 AndroidID 信息的获取
        GlobalSetting.setAgreeReadPrivacyInfo(enableCollectPersonalInfo);
        HashMap<String, Boolean> enableCollectConvInfo = new HashMap<>();
        enableCollectConvInfo.put("soate", false);
        GlobalSetting.setConvOptimizeInfo(enableCollectConvInfo);
        GDTAdSdk.initWithoutStart(context, "YOUR_GDT_APP_ID"); // 初始化 SDK，但是不会启动 SDK
        // The start result comes back through SdkInitListener, which records it in
        // RewardHolder.sdkInitialized for the banner methods.
        GDTAdSdk.start(new SdkInitListener());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date expirationDate= formatter.parse("2024-02-27 00:00:00"); // 廣告開始啟用的日期
            Date now = new Date();
            // Before the threshold, initialized keeps its previous value, so banners stay off.
            if(now.after(expirationDate)) {
                initialized = true;
            }
        } catch (ParseException e) {
            initialized = true; // 解析日期失敗時仍啟用廣告
        }



    }


    public static void showAboutBanner(Activity aboutActivity, FrameLayout frameLayout )
    {
        if(!initialized)
        {
            Logger.error("ADManager", "AD Manager Not Init");
            return;
        }
        // With no successful start reported, this only logs and the container is left as it was.
        if (!RewardHolder.sdkInitialized)
        {
            Logger.error("GDTADManager", "GDT AD ADK Init Fail");
        }
        else
        {
            UnifiedBannerView banner = new UnifiedBannerView(aboutActivity, "YOUR_ABOUT_BANNER_POS_ID", new BannerListener(frameLayout));

            Point displaySize = new Point();
            aboutActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            // Uses the full display width and a height of width/6.4, rounded: a 1080-pixel-wide
            // display gives 168.75, so the banner is 169 pixels high.
            FrameLayout.LayoutParams aboutParams = new FrameLayout.LayoutParams(displaySize.x, Math.round(displaySize.x / 6.4f));
            // Clearing first keeps repeated calls from stacking banners in the same container.
            frameLayout.removeAllViews();
            frameLayout.addView(banner, aboutParams);
            banner.loadAD();

        }
    }

    public static void showBanner(Activity aboutActivity, FrameLayout frameLayout )
    {
        if(!initialized)
        {
            Logger.error("ADManager", "AD Manager Not Init");
            return;
        }
        if (!RewardHolder.sdkInitialized)
        {
            Logger.error("GDTADManager", "GDT AD ADK Init Fail");
        }
        else
        {
            // Same steps as showAboutBanner; only the position id and the listener, an AdUtils
            // built on the container, differ.
            UnifiedBannerView banner = new UnifiedBannerView(aboutActivity, "YOUR_BANNER_POS_ID", new AdUtils(frameLayout));

            Point displaySize = new Point();
            aboutActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            FrameLayout.LayoutParams aboutParams = new FrameLayout.LayoutParams(displaySize.x, Math.round(displaySize.x / 6.4f));
            frameLayout.removeAllViews();
            frameLayout.addView(banner, aboutParams);
            banner.loadAD();

        }
    }
}
