/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.utils;

/**
 * Bitmap and picture size helpers.
 */
public class BitmapHelper {

    /**
     * The size {width, height} scaled, keeping its aspect ratio, to just fit inside target.
     */
    public static int[] fixRect(int[] size, int[] target) {
        float scale = Math.min((float) target[0] / size[0], (float) target[1] / size[1]);
        return new int[] {(int) (size[0] * scale), (int) (size[1] * scale)};
    }

}
