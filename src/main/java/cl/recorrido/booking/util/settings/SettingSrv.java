package cl.recorrido.booking.util.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app, kept in the "settings" preferences file. Every value is stored
 * as a string, so a value saved as an int also reads back through get, and one saved as a string
 * of digits through getInt.
 */
public class SettingSrv {

    public static final String PREFERENCES_NAME = "settings";

    public Context context;

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Returns null when the key is not set.
     */
    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Returns 0 when the key is not set.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Returns defaultValue when the key is not set or its value is not a number.
     */
    public int getInt(String key, int defaultValue) {
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void save(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        save(key, String.valueOf(value));
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
