/*
 * Stand-in for the Umeng WeChat module's WXCallbackActivity (not served here): the activity
 * WeChat's app calls back; with no WeChat here, a plain Activity.
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
