/*
 * Supplies xUtils ImageOptions presets for the app's image views and compresses bitmaps to JPEG
 * under a size limit. The shop and video presets are built once and cached in static fields; the
 * other builders return a new object on each call. clearChatOptions drops the cached video preset
 * so the next buildVideoOptions rebuilds it, while the shop preset is never cleared.
 * compressBitmap does not use the presets.
 */
package com.gartafen.quan.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gartafen.quan.R;

import java.io.ByteArrayOutputStream;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

/**
 * 图片工具类
 */
public class ImageUtils {
    /**
     * Filled lazily by buildShopImgOptions; the check and assignment are not synchronized.
     */
    private static ImageOptions shopImgOption;
    private static ImageOptions videoImgOption;

    public static ImageOptions buildShopImgOptions() {
        if (shopImgOption == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            // The 10 dp corner radius is converted to pixels once, using the screen density at the
            // first build.
            builder.setRadius(DensityUtil.dip2px(10));
            builder.setFadeIn(true);
            builder.setSquare(true);
            builder.setFailureDrawableId(R.drawable.img_def0);
            builder.setLoadingDrawableId(R.drawable.img_def0);
            builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
            shopImgOption = builder.build();
        }
        return shopImgOption;
    }

    public static ImageOptions buildAvatarOptions() {
        return buildAvatarOptions(R.drawable.avatar_def);
    }

    /**
     * Built fresh on each call because the drawable varies. The image is cropped to a circle, and
     * the same drawable is shown while loading and after a failure.
     */
    public static ImageOptions buildAvatarOptions(int defImgId) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setCircular(true);
        builder.setFadeIn(true);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setFailureDrawableId(defImgId);
        builder.setLoadingDrawableId(defImgId);
        return builder.build();
    }

    public static ImageOptions buildVideoOptions() {
        if (videoImgOption == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.setFadeIn(true);
            builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFailureDrawableId(R.drawable.img_def1);
            builder.setLoadingDrawableId(R.drawable.img_def1);
            videoImgOption = builder.build();
        }
        return videoImgOption;
    }

    /**
     * Only the loaded image's scale type varies; the placeholder stays at center crop.
     */
    public static ImageOptions buildCardOptions(ImageView.ScaleType scaleType) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setFadeIn(true);
        builder.setImageScaleType(scaleType);
        builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setFailureDrawableId(R.drawable.img_def0);
        builder.setLoadingDrawableId(R.drawable.img_def0);
        return builder.build();
    }

    /**
     * Resets the cached video preset, the only cache it touches.
     */
    public static void clearChatOptions() {
        videoImgOption = null;
    }

    public static ImageOptions buildIconOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setFadeIn(true);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setFailureDrawableId(R.drawable.btn_mofa);
        builder.setLoadingDrawableId(R.drawable.btn_mofa);
        return builder.build();
    }

    /**
     * Encodes at quality 100 first. While the output is over the limit, it lowers quality by 10
     * down to 10, then by 1 down to 1, and encodes again each time. If quality 1 is still too
     * large, that output is returned anyway. Returns null if encoding throws.
     */
    public static byte[] compressBitmap(Bitmap image, int maxKb) {
        byte[] retData = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 100;
            // For example, maxKb 200 gives a limit of 204800 bytes.
            long maxLen = maxKb * 1024;
            while (baos.toByteArray().length > maxLen && quality > 1) {
                baos.reset();
                // Quality runs 100, 90 … 10, then 9 … 1, so there are at most 18 extra encodes
                // after the first one.
                quality -= quality > 10 ? 10 : 1;
                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            retData = baos.toByteArray();
            LogUtil.d("maxKb = " + maxKb + ", retKb = " + retData.length);
        } catch (Exception e) {
            LogUtil.e("Compress bitmap error.", e);
        } finally {
            IOUtil.closeQuietly(baos);
        }
        return retData;
    }
}
