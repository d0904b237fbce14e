/*
 * Shows short or long toast messages through one reused Toast, posting the work through the xUtils
 * task manager so it can be called from any thread. The first toast is made from the application
 * context, centered and shifted 200 dp down. Later calls change the text and duration of that same
 * toast and show it again, so messages replace each other instead of stacking.
 */
package com.gartafen.quan.utils;

import android.view.Gravity;
import android.widget.Toast;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

public class TipUtil {
    private static Toast toast;

    private synchronized static void show(final String msg, final int duration) {
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(x.app(), msg, duration);
                    int py = DensityUtil.dip2px(200);
                    toast.setGravity(Gravity.CENTER, 0, py);
                    toast.show();
                } else {
                    toast.setDuration(duration);
                    toast.setText(msg);
                    toast.show();
                }
            }
        });
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * A null object shows a fixed placeholder text; anything else shows its toString.
     */
    public static void showShortObj(Object obj) {
        showShort(obj == null ? "???" : obj.toString());
    }
}
