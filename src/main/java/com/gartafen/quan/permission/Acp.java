/*
 * Checks runtime permissions and starts AcpActivity to ask for any that are not yet granted. The
 * listener waits in a static field between request and onResult, so only one request can be
 * pending at a time. A second request made before the result arrives replaces the first listener.
 * If everything is already granted, onGranted runs at once and no activity is started.
 */
package com.gartafen.quan.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请。未授权的权限由 AcpActivity 申请，结果交给 AcpListener
 */
public class Acp {

    private static AcpListener listener;

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity, AcpListener acpListener, String... permissions) {
        ArrayList<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                ungranted.add(permission);
            }
        }
        if (ungranted.isEmpty()) {
            acpListener.onGranted();
            return;
        }
        listener = acpListener;
        Intent intent = new Intent(activity, AcpActivity.class);
        intent.putExtra("permissions", ungranted.toArray(new String[0]));
        activity.startActivity(intent);
    }

    static void onResult(String[] permissions, int[] grantResults) {
        AcpListener acpListener = listener;
        // The field is cleared before the callback runs, so the callback can start a new request
        // without its listener being cleared afterwards.
        listener = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            acpListener.onGranted();
        } else {
            acpListener.onDenied(denied);
        }
    }
}
