/*
 * Shows a splash screen and then opens MainActivity. On first launch, as marked by the "isFirst"
 * preference, it shows a privacy dialog with SplashClickListener instead. Later launches wait 200
 * ms, then either show a splash ad or, when an ad flag is false, schedule jumpToMain after one
 * second. jumpToMain, onResume and onPause share isResumed, so the jump happens only while the
 * screen is in front. A jump that fires while paused sets the flag, and the next onResume posts it
 * again after three seconds.
 */
package com.obvevia.callrecord.ui;

import app.ad.RewardHolder;
import app.ad.SplashListener;
import app.ad.AdManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.qq.e.ads.splash.SplashAD;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import app.privacy.PrivacyDialog;

import util.PrefsHelper;
import util.Logger;

public class SplashActivity extends BaseActivity {

    /**
     * Created with the activity, so it runs tasks on the looper of the thread that builds it.
     */
    public Handler handler = new Handler();

    public Runnable jumpToMain = new Runnable(){
        @Override
        public void run(){
            // If paused, it only marks the jump as pending; onResume then sees the flag and posts
            // this runnable again.
            if (isResumed) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            } else {
                isResumed = true;
            }
        }
    };
    /**
     * Starts false, so the first onResume posts nothing and only sets it.
     */
    public boolean isResumed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed, so the splash cannot be left with them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 不处理返回键事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        PrefsHelper preferences = PrefsHelper.getInstance(this);
        // "isFirst" defaults to true, so a fresh install always shows the dialog.
        if ( preferences.getBoolean("isFirst", true) ) {
            // 第一次进入应用显示的对话框
            PrivacyDialog privacyDialog = new PrivacyDialog(this, new SplashClickListener(this));
            privacyDialog.show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout adFrame = findViewById(R.id.adTopLayout);

                    // With either ad flag false, the screen still moves on after one second
                    // through the ad classes' own main handlers.
                    if (!AdManager.initialized) {
                        Logger.error("ADManager", "AD Manager Not Init");
                        AdManager.mainHandler.postDelayed(jumpToMain, 1000);
                    } else if (!RewardHolder.sdkInitialized) {
                        Logger.error("GDTADManager", "GDT AD ADK Init Fail");
                        RewardHolder.mainHandler.postDelayed(jumpToMain, 1000);
                    } else {
                        // The ad listener gets jumpToMain and the frame.
                        SplashAD splashAD = new SplashAD(SplashActivity.this, "YOUR_SPLASH_POS_ID", new SplashListener(jumpToMain, adFrame), 0);
                        splashAD.fetchAndShowIn(adFrame);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResumed) {
            // Runs only when a jump arrived while paused; it reposts the jump three seconds after
            // the screen returns.
            handler.postDelayed(jumpToMain, 3000);
        }
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a jumpToMain firing in the background only marks itself pending.
        isResumed = false;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initOthers() {
    }

    /**
     * The privacy dialog's callback; AgreeClickListener reads its activity.
     */
    public static class SplashClickListener implements PrivacyDialog.PrivacyCallback {
        /**
         * Gives the dialog callback access to the splash screen that created it.
         */
        public final SplashActivity activity;

        public SplashClickListener(SplashActivity activity) {
            this.activity = activity;
        }
    }
}
