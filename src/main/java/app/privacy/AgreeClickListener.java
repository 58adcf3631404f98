/*
 * Handles the agree tap on the privacy dialog. When a callback is set, it closes the dialog,
 * stores the accepted flag, starts the ad SDK and schedules the splash screen's next step one
 * second later.
 */
package app.privacy;

import app.ad.AdManager;
import util.PrefsHelper;

import android.view.View;

import com.obvevia.callrecord.ui.SplashActivity;

public class AgreeClickListener implements View.OnClickListener {
    public final PrivacyDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.dismiss();
            // The cast assumes the callback is a SplashClickListener; any other PrivacyCallback
            // throws ClassCastException here.
            SplashActivity.SplashClickListener listener = (SplashActivity.SplashClickListener) dialog.callback;
            PrefsHelper.getInstance(listener.activity);
            // Remember that the privacy terms were accepted
            PrefsHelper.preferences.edit().putBoolean("isFirst", false).commit();
            AdManager.initSdk(listener.activity);
            SplashActivity activity = listener.activity;
            activity.handler.postDelayed(activity.jumpToMain, 1000L);
        }
    }

    public AgreeClickListener(PrivacyDialog dialog) {
        this.dialog = dialog;
    }
}
