/*
 * Keeps a single long (the activity time) in a private preferences file owned by this class.
 */
package com.nl.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stats library's own preferences: the time of the first successful launch report.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "nl_stat";
    private static final String KEY_ACTIVITY_TIME = "activity_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getActivityTime(Context context) {
        // Returns 0 until setActivityTime has been called, so 0 means nothing is recorded yet.
        return prefs(context).getLong(KEY_ACTIVITY_TIME, 0L);
    }

    public static void setActivityTime(long time, Context context) {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate get sees the new time.
        prefs(context).edit().putLong(KEY_ACTIVITY_TIME, time).apply();
    }
}
