/*
 * Small Android helpers that read the device's ANDROID_ID, read a media file's length, and set a
 * left or top compound drawable. The first two use the xUtils application context, so they need no
 * Context passed in.
 */
package com.gartafen.quan.utils;

import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AndroidUtils {

    /**
     * 设备Id (ANDROID_ID)
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(x.app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 媒体时长(秒)，读取失败为0
     */
    public static long getDuration(String mediaUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload that takes a header map accepts network URLs as well as local paths.
            retriever.setDataSource(mediaUrl, new HashMap<String, String>());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata is in milliseconds and integer division drops the remainder, so 125900
            // becomes 125.
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
        } catch (Exception e) {
            LogUtil.w("Read duration fail. url = " + mediaUrl);
            return 0;
        } finally {
            try {
                // The retriever is released in every case, and a failing release is ignored so it
                // cannot replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void buttonDrawableLeft(Button button, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(button.getContext(), drawableRes);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public static void textDrawableTop(TextView textView, Drawable drawable) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
