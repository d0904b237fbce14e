/*
 * Activity that inherits all its behavior from WXCallbackActivity, adding none.
 */
package com.gartafen.quan.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
