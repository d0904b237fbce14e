package com.gartafen.quan.widget;

import android.content.Context;
import android.text.TextUtils;

import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;

/**
 * 启动图。服务端指定的图片下载到本地 (splash.img)，地址与点击链接保存在 SP
 */
public class SplashView {

    private static final String KEY_IMG_URL = "key_splash_img_url";
    private static final String KEY_ACTION_URL = "key_splash_action_url";

    public static File getSplashFile(Context context) {
        return new File(context.getFilesDir(), "splash.img");
    }

    /**
     * 保存启动图：图片地址有变化时下载新图片
     */
    public static void updateSplashData(Context context, final String imageUrl, String actionUrl) {
        SPUtil.putString(KEY_ACTION_URL, actionUrl);
        final File file = getSplashFile(context);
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
}
