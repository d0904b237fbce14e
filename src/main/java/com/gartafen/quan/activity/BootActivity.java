/*
 * Chooses the first screen at launch. When the stored first-boot flag is unset or true, a
 * three-page image pager is shown, and a tap on its last page clears the flag and opens
 * MainActivity. Otherwise a splash image is shown, and its dismissal opens MainActivity. On both
 * paths App.loadData and NlStat.stat run at the end of onCreate without waiting for either screen.
 * goToMainActivity finishes this activity, so Back from the main screen does not return here.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gartafen.quan.App;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.widget.SplashView;
import com.gartafen.quan.widget.ViewPagerAdapter;
import com.nl.lib.core.NlStat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页
 */
@ContentView(R.layout.layout_boot)
public class BootActivity extends BaseActivity {

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().getDecorView().setBackgroundResource(R.color.white);
        super.onCreate(savedInstanceState);
        registerHandler();
        //初次打开App
        boolean isFirst = SPUtil.getBoolean("key_first_boot", true);
        // A missing key reads as true, so a fresh install takes the guide branch.
        if (isFirst) {
            View[] views = new View[3];
            for (int i = 0; i < views.length; i++) {
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgView.setImageResource(getBootImgRes(i));
                views[i] = imgView;
                // Only the third page reacts to taps, so the guide can be left only from its last
                // page.
                if (i == 2) {
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is written before leaving, so every later launch takes the
                            // splash branch.
                            SPUtil.putBoolean("key_first_boot", false);
                            goToMainActivity();
                        }
                    });
                }
            }
            viewPager.setAdapter(new ViewPagerAdapter(views));
            viewPager.setVisibility(View.VISIBLE);
        } else {
            // On this path the pager is never given an adapter; the splash view takes over and
            // calls back on click and on dismissal.
            SplashView.showSplashView(this, 2, R.drawable.splash, new SplashView.OnSplashViewActionListener() {
                @Override
                public void onSplashImageClick(SplashView endSplashView, String actionUrl) {
                    // 闪屏点击事件
                    endSplashView.dismissSplashView(endSplashView, false);
                }

                @Override
                public void onSplashViewDismiss(SplashView endSplashView, boolean initiativeDismiss) {
                    // 闪屏消失时回调此方法
                    goToMainActivity();
                }
            });
        }
        App.loadData();
        NlStat.stat(this);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private int getBootImgRes(int idx) {
        // Index 0, and any index other than 1 or 2, falls back to boot0.
        int resId = R.drawable.boot0;
        switch (idx) {
            case 1:
                resId = R.drawable.boot1;
                break;
            case 2:
                resId = R.drawable.boot2;
                break;
        }
        return resId;
    }
}
