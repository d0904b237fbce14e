/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Resource and screen helpers: resources are looked up by name in the app's resources, 0 when
 * there is none.
 */
public class ResHelper {

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStringRes(Context context, String name) {
        return getResId(context, "string", name);
    }

    public static int getBitmapRes(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    public static int getStyleRes(Context context, String name) {
        return getResId(context, "style", name);
    }

    private static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The folder of the app's cache for the given kind of file, made if missing.
     */
    public static String getCachePath(Context context, String category) {
        File dir = new File(context.getCacheDir(), category);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

}
