/*
 * Base for the app's activities. It injects annotated views with xUtils, gives subclasses the
 * shared ApiManager and reports page start and end to Umeng on resume and pause. A subclass that
 * calls registerHandler gets its @SwitchCase methods cached via ReflexProxy and receives
 * DataCourier events from EventBus on the main thread. It also has intent helpers that default to
 * single-top and lazily read extras.
 */
package com.gartafen.quan.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.gartafen.quan.OptWhat;
import com.gartafen.quan.manager.ApiManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BaseActivity extends Activity {

    /** 缓存方法对象 */
    private SparseArray<Method> methodArray;
    /** 会话控制 */
    protected ApiManager apiManager;

    /**
     * Intent extras, loaded on the first getParam call.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are injected here, so subclasses can use their @ViewInject fields right after
        // super.onCreate.
        x.view().inject(this);
        apiManager = ApiManager.getManager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(DataCourier courier) {
        // ReflexProxy gets the cached methods with the message id and data. Logging happens only
        // when it reports a matching method, the courier asks for logs and the build is debug.
        boolean isUseAble = ReflexProxy.invokeCaseMethod(this, methodArray, courier.what(), courier.getData());
        if (isUseAble && courier.isShowLog() && x.isDebug()) {
            LogUtil.d("Receive a message... what = " + OptWhat.getName(courier.what()));
        }
    }

    /**
     * Call once per instance; EventBus rejects a second registration of the same subscriber.
     */
    protected void registerHandler() {
        methodArray = new SparseArray<>();
        ReflexProxy.loadCaseMethod(this, methodArray);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null array means registerHandler ran, so only registered activities are
        // unregistered.
        if (methodArray != null) {
            methodArray.clear();
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 跳转至某一页面 (无返回)
     * @param clsActivity Class对象
     * @param flags intent flag
     */
    protected void toActivity(Class<?> clsActivity, int... flags) {
        Intent i = new Intent(this, clsActivity);
        // With no flags the default is single-top; passing any flags replaces that default rather
        // than adding to it.
        if (flags == null || flags.length == 0) {
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            for (int flag : flags) {
                i.addFlags(flag);
            }
        }
        startActivity(i);
    }

    /**
     * 跳转至某一页面 (有返回)
     * @param clsActivity Class对象
     * @param flags intent flag
     */
    protected void toActivityForResult(Class<?> clsActivity,  int requestCode, int... flags) {
        Intent i = new Intent(this, clsActivity);
        if (flags == null || flags.length == 0) {
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            for (int flag : flags) {
                i.addFlags(flag);
            }
        }
        startActivityForResult(i, requestCode);
    }



    public void goBack(View view) {
        onBackPressed();
    }


    /**
     * 加载 Bundle
     */
    protected Bundle loadBundle() {
        bundle = getIntent().getExtras();
        return bundle;
    }

    /**
     * 获取参数值
     * @param key 参数键
     */
    protected <T> T getParam(String key) {
        // With no extras the bundle stays null and each later call tries again. The unchecked cast
        // means a value of another type fails with ClassCastException where the caller assigns it.
        if (bundle == null) {
            loadBundle();
        }
        return bundle == null ? null : (T) bundle.get(key);
    }

    /**
     *  获取参数值
     * @param key 参数键
     * @param defValue 默认值
     */
    protected <T> T getParam(String key, T defValue) {
        T t = getParam(key);
        // A key that is missing or mapped to null both give defValue.
        return t == null ? defValue : t;
    }
}
