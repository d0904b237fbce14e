/*
 * At startup the application stores itself in a static field and initialises the IO helper,
 * location, and speech recognition and synthesis. The static getters then give any code the
 * application context and its resources. The speech app id comes from a system property and is
 * empty when the property is unset.
 */
package com.gartafen.quan;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.manager.LocationManager;
import com.gartafen.quan.manager.XunFeiManager;
import com.iflytek.cloud.SpeechUtility;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、定位与语音
 */
public class App extends Application {

    /**
     * Set in onCreate, so get, getColorByRes and getDimen are only valid after it has run.
     */
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        x.Ext.init(this);
        LocationManager.createLocation();
        SpeechUtility.createUtility(this, "appid=" + System.getProperty("quan.xunfei.appid", ""));
        XunFeiManager.initXunFeiRecognizer(this);
        XunFeiManager.initXunFeiSynthesizer(this);
    }

    public static Context get() {
        return app;
    }

    public static int getColorByRes(int colorRes) {
        return ContextCompat.getColor(app, colorRes);
    }

    public static float getDimen(int dimenRes) {
        return app.getResources().getDimension(dimenRes);
    }

    /**
     * 加载服务端数据：首页功能、聊天菜单、启动图、语音提示、首次消息，并记录访问
     */
    public static void loadData() {
        ApiManager manager = ApiManager.getManager();
        manager.loadHome();
        manager.loadChatMenu();
        manager.loadSplash();
        manager.loadVoiceTip();
        manager.loadFirstChat();
        manager.saveAccessRecord();
    }
}
