/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The activity that hosts a FakeActivity page (declared in the manifest).
 */
public class MobUIShell extends Activity {
    static final String EXTRA_PAGE = "launch_page";
    private static final HashMap<String, FakeActivity> waiting = new HashMap<String, FakeActivity>();
    private static int next;

    private FakeActivity page;

    static synchronized String register(FakeActivity page) {
        String key = "page" + (next++);
        waiting.put(key, page);
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (MobUIShell.class) {
            page = waiting.remove(getIntent().getStringExtra(EXTRA_PAGE));
        }
        if (page == null) {
            finish();
            return;
        }
        page.setActivity(this);
        page.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (page != null) {
            page.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if (page == null || page.onFinish()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }
}
