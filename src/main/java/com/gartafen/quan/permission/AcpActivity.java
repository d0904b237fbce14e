/*
 * Asks the system for the permissions passed in the intent, then closes and hands the result to
 * Acp.onResult. The request code is fixed at 1 and is not checked when the result comes back.
 */
package com.gartafen.quan.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 透明页面：申请权限并把结果交给 Acp
 */
public class AcpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        Acp.onResult(permissions, grantResults);
    }
}
