/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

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

    /**
     * The colour of from laid over to.
     */
    public static int mixAlpha(int from, int to) {
        float a1 = (from >>> 24) / 255f, a2 = (to >>> 24) / 255f * (1 - a1), a = a1 + a2;
        if (a == 0) {
            return 0;
        }
        int argb = Math.round(a * 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            argb |= Math.round((((from >> shift) & 0xff) * a1 + ((to >> shift) & 0xff) * a2) / a) << shift;
        }
        return argb;
    }

    /**
     * The drawable resource's picture scaled to the given height, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmapByHeight(Context context, int resId, int height) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bm, bm.getWidth() * height / bm.getHeight(), height, true);
    }

    /**
     * Saves the picture as a PNG in the app's cache and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bm) throws Throwable {
        File file = File.createTempFile("bitmap", ".png", new File(ResHelper.getCachePath(context, "images")));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The picture less the given margins on each side.
     */
    public static Bitmap cropBitmap(Bitmap bm, int left, int top, int right, int bottom) {
        return Bitmap.createBitmap(bm, left, top, bm.getWidth() - left - right, bm.getHeight() - top - bottom);
    }

    public static boolean isBlackBitmap(Bitmap bm) {
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        for (int p : pixels) {
            if ((p & 0xffffff) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A blurred, drawable copy: the picture shrunk by scale, each pixel the mean of the square of
     * radius pixels around it.
     */
    public static Bitmap blur(Bitmap bm, int radius, int scale) {
        Bitmap small = Bitmap.createScaledBitmap(bm, Math.max(1, bm.getWidth() / scale), Math.max(1, bm.getHeight() / scale), true);
        int w = small.getWidth(), h = small.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] sum = new int[4];
                int n = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++, n++) {
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (in[yy * w + xx] >>> (c * 8)) & 0xff;
                        }
                    }
                }
                for (int c = 0; c < 4; c++) {
                    out[y * w + x] |= sum[c] / n << (c * 8);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

}
