/*
 * Stand-in for Umeng analytics' MobclickAgent (not served here): records each call in memory,
 * nothing leaves the machine.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    /** Every call, oldest first, as "name arg...". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void onPageStart(String page) {
        calls.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        calls.add("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getName());
    }

    public static void onProfileSignIn(String uid) {
        calls.add("onProfileSignIn " + uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        calls.add("onProfileSignIn " + provider + " " + uid);
    }
}
