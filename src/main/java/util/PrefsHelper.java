/*
 * Wraps one privately opened SharedPreferences file behind a lazily created instance; reads return
 * the default for a missing key and putString writes synchronously with commit.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static PrefsHelper instance;    // 唯一实例

    public static SharedPreferences preferences;

    public PrefsHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Not synchronized; the context is only used on the first call, and later calls ignore it.
     */
    public static PrefsHelper getInstance(Context context) {
        if (null == instance) {  // 没有实例则创建
            preferences = context.getSharedPreferences("com.obvevia.callrecord",
                    Context.MODE_PRIVATE);
            instance = new PrefsHelper(preferences);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit blocks until the value is written to disk, and its boolean result is dropped
        // here.
        preferences.edit().putString(key, value).commit();
    }
}
