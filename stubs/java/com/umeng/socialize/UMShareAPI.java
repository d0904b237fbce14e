/*
 * Stand-in for Umeng share's UMShareAPI (not served here): one per process; no platform page is
 * ever opened, so there is no activity result for it to take.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI api;

    public static synchronized UMShareAPI get(Context context) {
        if (api == null) {
            api = new UMShareAPI();
        }
        return api;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
