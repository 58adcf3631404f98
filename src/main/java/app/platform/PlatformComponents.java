package app.platform;

import app.cache.PrimaryComponent;

import app.log.LogUtil;

import app.support.SecondaryComponent;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public abstract class PlatformComponents {

    /**
     * Null when there is no main looper or the Android implementation cannot be built, so callers
     * must check before use.
     */
    public static final PlatformComponents instance;

    static {
        boolean hasMainLooper = LogUtil.hasMainLooper();
        PlatformComponents components = null;
        if (hasMainLooper) {
            // Any Throwable, including linkage errors, is swallowed so class initialization never
            // fails here.
            try {
                // Created reflectively; stays null when it cannot be instantiated
                components = (PlatformComponents) (Object) AndroidComponentsImpl.class.getConstructor().newInstance();
            } catch (Throwable ignored) {
            }
        }
        instance = components;
    }

    public final PrimaryComponent primary;

    public final SecondaryComponent secondary;

    public PlatformComponents(PrimaryComponent primary, SecondaryComponent secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

}
