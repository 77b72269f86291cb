/*
 * Each put overload opens an editor on one private preferences file, stores a single typed value
 * under the key and applies it without waiting for the disk write.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the editor settings into the "boomrang" preferences that VideoEditingActivity reads.
 */
public class PrefsManager {
    private final SharedPreferences prefs;

    public PrefsManager(Context context) {
        // MODE_PRIVATE keeps the file to this app's own processes.
        prefs = context.getSharedPreferences("boomrang", Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
