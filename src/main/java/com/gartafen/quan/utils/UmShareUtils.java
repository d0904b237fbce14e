/*
 * Builds a Umeng web share from a title, a description, an optional thumbnail and a link, then
 * opens the share panel on the given activity. The one-argument form fills these from app strings
 * and the index URL, with no image. onActivityResult must be called from the hosting activity so
 * the SDK receives its share and authorization results.
 */
package com.gartafen.quan.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享：分享面板 (微信、朋友圈、微博、QQ)
 */
public class UmShareUtils {

    /**
     * 分享应用 (首页)
     */
    public static void openShareBoard(Activity activity) {
        openShareBoard(activity, activity.getString(R.string.app_name), activity.getString(R.string.text_share_app),
                null, AppConfig.URL_INDEX());
    }

    /**
     * 分享网页
     */
    public static void openShareBoard(Activity activity, String title, String desc, String imgUrl, String link) {
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setDescription(desc);
        // A null or empty imgUrl leaves the share without a thumbnail.
        if (!TextUtils.isEmpty(imgUrl)) {
            web.setThumb(new UMImage(activity, imgUrl));
        }
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                .withMedia(web)
                .open();
    }

    /**
     * 分享、授权页面的返回结果交给友盟
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}
