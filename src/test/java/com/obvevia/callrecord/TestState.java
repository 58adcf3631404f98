package com.obvevia.callrecord;

import app.ad.AdManager;
import app.ad.RewardHolder;
import com.obvevia.callrecord.ui.MainActivity;
import overlay.TipsWindow;
import record.RecordManager;
import util.PrefsHelper;

/**
 * Clears the app's static state between tests: Robolectric gives each test a new Application but
 * keeps the classes loaded.
 */
public class TestState {

    public static void reset() {
        PrefsHelper.instance = null;
        PrefsHelper.getInstance(App.instance);
        AdManager.initialized = false;
        RewardHolder.sdkInitialized = false;
        MainActivity.exitFlag = false;
        TipsWindow.instance = null;
        RecordManager.instance = null;
    }

    public static void accepted() {
        PrefsHelper.preferences.edit().putBoolean("isFirst", false).commit();
    }
}
