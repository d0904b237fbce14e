/*
 * Stand-in for Umeng share's UMShareAPI (not served here): one per process; no platform app or
 * page is ever opened, so there is no activity result for it to take. A platform sign-in
 * (getPlatformInfo) answers with the identity set for that platform with setPlatformInfo (the
 * keys the platform's SDK gives: uid, openid, unionid, accessToken, refreshToken, name, gender,
 * iconurl), or is cancelled when none is set, as when the user backs out of the platform's page.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMShareAPI {
    private static UMShareAPI api;
    private static final Map<SHARE_MEDIA, Map<String, String>> identities = new ConcurrentHashMap<>();

    public static synchronized UMShareAPI get(Context context) {
        if (api == null) {
            api = new UMShareAPI();
        }
        return api;
    }

    /** The identity the platform's sign-in gives from now on; null: the user cancels it. */
    public static void setPlatformInfo(SHARE_MEDIA platform, Map<String, String> identity) {
        if (identity == null) {
            identities.remove(platform);
        } else {
            identities.put(platform, identity);
        }
    }

    /**
     * Answers before returning, on the caller's thread; the Umeng SDK answers later, once the
     * platform's app or page closes.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> identity = identities.get(platform);
        if (identity == null) {
            listener.onCancel(platform, 0);
        } else {
            listener.onComplete(platform, 0, new HashMap<>(identity));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
