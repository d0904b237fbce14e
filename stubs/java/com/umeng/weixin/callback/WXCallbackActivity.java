/*
 * Stand-in for the Umeng WeChat module's WXCallbackActivity (not served here): the activity
 * WeChat's app calls back. With no WeChat here there is nobody to hand the callback to, so it
 * closes once it has been started, and again on a new intent.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
