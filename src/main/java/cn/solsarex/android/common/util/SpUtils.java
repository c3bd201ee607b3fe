package cn.solsarex.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * One SharedPreferences file, chosen by init(name). Strings, booleans and numbers are stored as
 * such; any other object as its JSON, read back by get(key, Class).
 */
public class SpUtils {
    private static final Gson GSON = new Gson();
    private static SharedPreferences sp;

    private SpUtils() {
    }

    public static void init(String name) {
        sp = CommonUtils.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sp == null) {
            throw new IllegalStateException("SpUtils.init(name) was not called");
        }
        return sp;
    }

    /**
     * Stores the value under key; null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        editor.apply();
    }

    /**
     * The stored string, or null when the key is absent.
     */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    /**
     * The object stored as JSON under key, or null when the key is absent.
     */
    public static <T> T get(String key, Class<T> clazz) {
        String json = getString(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }
}
