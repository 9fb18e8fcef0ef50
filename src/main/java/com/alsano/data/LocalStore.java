package com.alsano.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Values kept in SharedPreferences as fastjson text, so a String comes back as a String and a bean
 * as its bean.
 */
public class LocalStore {

    private static LocalStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    private LocalStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("LocalStore", Context.MODE_PRIVATE);
    }

    /**
     * Only one instance is kept, tied to the application context so no activity is held. A
     * different application context replaces it.
     */
    public static LocalStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LocalStore(appContext);
        }
        return instance;
    }

    public <T> T read(String key, Class<T> clazz) {
        // A missing key gives null. write("k", "0") stores "\"0\"", and read("k", String.class)
        // gives "0" again.
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        return JSON.parseObject(text, clazz);
    }

    /**
     * A null value removes the key.
     */
    public void write(String key, Object value) {
        if (value == null) {
            // apply() writes in the background, but a read right after already sees the change.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, JSON.toJSONString(value)).apply();
        }
    }
}
