/*
 * Stores settings keyed by an enum in the activity's private SharedPreferences, and falls back to
 * each Setting's default when a key is unset.
 */
package com.pelnetra.cubloid.platform;

import android.app.Activity;
import android.content.SharedPreferences;

public final class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Activity activity) {
        prefs = activity.getPreferences(Activity.MODE_PRIVATE);
    }

    public void putValue(Setting s, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(s.key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(s.key, (Integer) value);
        } else {
            // Only Boolean and Integer values are written; any other type returns without touching
            // the preferences.
            return;
        }

        editor.commit();
    }

    public boolean getFlag(Setting s) {
        // Casts the default to Boolean, so this only suits settings with a Boolean default; MUSIC
        // and CONNECT both default to true.
        return prefs.getBoolean(s.key, (Boolean) s.defaultValue);
    }

    public enum Setting {
        MUSIC("music", true),
        CONNECT("connect", true);

        public final String key;
        public final Object defaultValue;

        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }
}
