// Stand-in for the analytics service SDK, which cannot be had here. Nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** Would flush pending analytics before the process dies; the stand-in has none. */
    public static void onKillProcess(Context context) {
    }
}
