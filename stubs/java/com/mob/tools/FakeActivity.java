/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * A page shown inside a MobUIShell activity: show() starts the shell, which hands the page its
 * activity and passes its lifecycle on.
 */
public class FakeActivity {

    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public void show(Context context, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(context, MobUIShell.class);
        i.putExtra(MobUIShell.EXTRA_PAGE, MobUIShell.register(this));
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
        show(context, intent);
    }

    /** Receives the result of a page this one showed with showForResult. */
    public void onResult(HashMap<String, Object> result) {
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void requestPortraitOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void requestLandscapeOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void onCreate() {
    }

    /** The result of an activity this page's activity started for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Asked when the user leaves the page; false keeps it open. */
    public boolean onFinish() {
        return true;
    }

    public void onDestroy() {
    }
}
