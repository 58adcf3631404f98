/*
 * Holds one process-wide logger and main-thread support pair, picked once in a static initializer.
 * When a main looper is reported, an AndroidComponentsImpl is built reflectively and cast.
 * Otherwise, or on any failure, instance stays null.
 */
package app.platform;

import app.log.LogUtil;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public abstract class PlatformComponents {

    public static final PlatformComponents instance;

    static {
        boolean hasMainLooper = LogUtil.hasMainLooper();
        PlatformComponents components = null;
        if (hasMainLooper) {
            try {
                // Created reflectively; stays null when it cannot be instantiated
                components = (PlatformComponents) (Object) AndroidComponentsImpl.class.getConstructor().newInstance();
            } catch (Throwable ignored) {
            }
        }
        // A null instance means no platform pair is available, either because no main looper was
        // reported or because construction threw.
        instance = components;
    }

    public final Logger logger;

    public final MainThreadSupport mainThreadSupport;

    public PlatformComponents(Logger logger, MainThreadSupport mainThreadSupport) {
        this.logger = logger;
        this.mainThreadSupport = mainThreadSupport;
    }

}
