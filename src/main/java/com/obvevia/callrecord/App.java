/*
 * Sets up process-wide state on launch. It keeps a static reference to itself, installs a crash
 * handler that holds the previous default handler, creates a logs folder, and keeps a list of live
 * activities through lifecycle callbacks. finishAllActivities and exitApp use that list to close
 * every screen, and exitApp then kills the process.
 */
package com.obvevia.callrecord;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ad.AdManager;
import app.crash.CrashHandler;
import util.PrefsHelper;

/**
 * The application: keeps track of the open activities, installs the crash handler, and starts the
 * ads at once when the privacy terms were accepted on an earlier launch.
 */
public class App extends Application {
    public static App instance;

    public final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler handler = new CrashHandler();
        handler.context = this;
        // The previous default handler is stored before it is replaced, because reading it after
        // setDefaultUncaughtExceptionHandler would return the new handler.
        handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.instance = handler;
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // CrashHandler writes its traces into <files dir>/logs.
        new File(getFilesDir(), "logs").mkdirs();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on create and removed on destroy, so the list holds each
                // activity not yet destroyed.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // isFirst defaults to true, so the ads start here only when a stored false exists.
        if (!PrefsHelper.getInstance(this).getBoolean("isFirst", true)) {
            AdManager.initSdk(this);
        }
    }

    public void finishAllActivities() {
        // The loop iterates over a copy because finishing an activity can lead to
        // onActivityDestroyed removing it from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public void exitApp() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getFilesDirPath() {
        return getFilesDir().getAbsolutePath();
    }
}
