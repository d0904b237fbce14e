/*
 * Shows a full-screen splash over an activity's content for a countdown. It uses an image
 * previously downloaded into the app's files directory, or the given default resource.
 * showSplashView builds the view (the image plus a skip label at the top right), adds it to
 * android.R.id.content and posts a Runnable that ticks once per second and dismisses at zero.
 * dismissSplashView removes the view, cancels the countdown and notifies the listener, while a tap
 * on the image hands the listener the stored action URL. updateSplashData saves the action URL and
 * downloads a new image on a thread pool only when the image URL differs from the last recorded
 * download or the file is missing.
 */
package com.gartafen.quan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;

/**
 * 启动图。服务端指定的图片下载到本地 (splash.img)，地址与点击链接保存在 SP。
 * showSplashView 将其盖在页面上显示若干秒 (没有下载的图片时显示默认图片)，可点击图片或跳过
 */
public class SplashView extends FrameLayout {

    private static final String KEY_IMG_URL = "key_splash_img_url";
    private static final String KEY_ACTION_URL = "key_splash_action_url";

    /**
     * Set once in showSplashView and called without a null check on click and on dismiss, so it
     * must be non-null.
     */
    private OnSplashViewActionListener listener;
    private TextView textSkip;
    /**
     * Seconds left: shown in the skip label and decremented by countDown.
     */
    private int seconds;

    /**
     * Takes one second off per run. For example, starting from 3, the label shows 3, then 2 after
     * one second, 1 after two, and the view is dismissed (initiativeDismiss false) after three. A
     * start value of 0 or less dismisses on the first tick.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (--seconds <= 0) {
                dismissSplashView(SplashView.this, false);
            } else {
                showSeconds();
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Private, so instances come only from showSplashView, which fills in the listener, seconds
     * and skip label.
     */
    private SplashView(Activity activity) {
        super(activity);
    }

    public static void showSplashView(Activity activity, int seconds, int defaultImgRes, final OnSplashViewActionListener listener) {
        final SplashView splashView = new SplashView(activity);
        splashView.listener = listener;
        splashView.seconds = seconds;

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File file = getSplashFile(activity);
        // Both a missing file and a file that BitmapFactory cannot decode (it returns null) fall
        // back to the default resource.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(defaultImgRes);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action URL is read at click time and is null if none was ever saved. The
                // splash stays up; closing it is left to the listener.
                listener.onSplashImageClick(splashView, SPUtil.getString(KEY_ACTION_URL, null));
            }
        });
        splashView.addView(imageView);

        splashView.textSkip = new TextView(activity);
        splashView.textSkip.setBackgroundResource(R.color.splash_skip);
        splashView.textSkip.setTextColor(ContextCompat.getColor(activity, R.color.white));
        splashView.textSkip.setPadding(DensityUtil.dip2px(10), DensityUtil.dip2px(5), DensityUtil.dip2px(10), DensityUtil.dip2px(5));
        splashView.textSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks the dismissal as the user's own choice, as opposed to the countdown
                // running out.
                dismissSplashView(splashView, true);
            }
        });
        // Has to come after textSkip is created, because showSeconds writes into it.
        splashView.showSeconds();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, DensityUtil.dip2px(20), DensityUtil.dip2px(10), 0);
        splashView.addView(splashView.textSkip, params);

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(splashView);
        // The first tick comes one second after showing, matching the label that already displays
        // the full count.
        splashView.postDelayed(splashView.countDown, 1000);
    }

    /**
     * 移除启动图并回调 onSplashViewDismiss，initiativeDismiss 为用户点击跳过
     */
    public static void dismissSplashView(SplashView splashView, boolean initiativeDismiss) {
        ViewGroup parent = (ViewGroup) splashView.getParent();
        // A null parent means the view was already removed, so a second dismissal (for example,
        // skip tapped after the countdown ended) does nothing and the listener hears only once.
        if (parent != null) {
            // Cancels the pending tick so the countdown cannot fire again after removal.
            splashView.removeCallbacks(splashView.countDown);
            parent.removeView(splashView);
            splashView.listener.onSplashViewDismiss(splashView, initiativeDismiss);
        }
    }

    private void showSeconds() {
        // R.string.btn_skip is a format string that takes the remaining seconds as its argument.
        textSkip.setText(getContext().getString(R.string.btn_skip, seconds));
    }

    public static File getSplashFile(Context context) {
        // The same path is used both for reading in showSplashView and for writing the download,
        // so a download replaces what the next splash shows.
        return new File(context.getFilesDir(), "splash.img");
    }

    /**
     * 保存启动图：图片地址有变化时下载新图片
     */
    public static void updateSplashData(Context context, final String imageUrl, String actionUrl) {
        // The action URL is saved on every call, even when the image download is skipped or fails.
        SPUtil.putString(KEY_ACTION_URL, actionUrl);
        final File file = getSplashFile(context);
        // Skips the download when no URL is given, or when it equals the last recorded URL and the
        // file is still present.
        if (TextUtils.isEmpty(imageUrl) || (imageUrl.equals(SPUtil.getString(KEY_IMG_URL, null)) && file.exists())) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new URL(imageUrl).openStream();
                    out = new FileOutputStream(file);
                    IOUtil.copy(in, out);
                    // Recorded only after the copy finishes, so a failed download leaves the old
                    // URL and is tried again on the next call.
                    SPUtil.putString(KEY_IMG_URL, imageUrl);
                } catch (Exception e) {
                    LogUtil.w("Download splash image fail. url = " + imageUrl);
                } finally {
                    IOUtil.closeQuietly(in);
                    IOUtil.closeQuietly(out);
                }
            }
        });
    }

    public interface OnSplashViewActionListener {
        void onSplashImageClick(SplashView splashView, String actionUrl);

        void onSplashViewDismiss(SplashView splashView, boolean initiativeDismiss);
    }
}
