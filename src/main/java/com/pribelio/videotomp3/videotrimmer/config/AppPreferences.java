/*
 * A process-wide singleton that reads and writes settings in the default SharedPreferences. init
 * must run before any getInstance call, or getInstance returns null. Setters use apply, so the new
 * value can be read at once while the disk write finishes in the background.
 */
package com.pribelio.videotomp3.videotrimmer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences. MyApplication calls init once.
 */
public class AppPreferences {

    private static final String KEY_VIEW_MODE = "view_mode";
    private static final String KEY_SORT_ORDER = "sort_order";

    /**
     * Null until init; a second init replaces it with a new wrapper over the same preferences.
     */
    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // The application context is kept, so the singleton never holds an activity.
        instance = new AppPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * 1 is the list, 2 the grid.
     */
    public int getViewMode() {
        return preferences.getInt(KEY_VIEW_MODE, 1);
    }

    public void setViewMode(int viewMode) {
        preferences.edit().putInt(KEY_VIEW_MODE, viewMode).apply();
    }

    /**
     * 0 is newest first, anything else oldest first.
     */
    public int getSortOrder() {
        // The app never writes this key here, so it stays at 0 unless it is set elsewhere.
        return preferences.getInt(KEY_SORT_ORDER, 0);
    }
}
