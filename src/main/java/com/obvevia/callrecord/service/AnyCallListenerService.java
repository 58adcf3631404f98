/*
 * Publishes the running accessibility service in a static field. The field is set when the system
 * connects the service and cleared on unbind and on destroy, so callers must check for null. The
 * service ignores every accessibility event and does nothing on interrupt.
 */
package com.obvevia.callrecord.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the user enables for call recording. getInstance() and getContext()
 * are non-null only while it is connected.
 */
public class AnyCallListenerService extends AccessibilityService {
    public static AnyCallListenerService instance;

    public static AnyCallListenerService getInstance() {
        return instance;
    }

    /**
     * Returns the same object as getInstance, typed as a Context.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
