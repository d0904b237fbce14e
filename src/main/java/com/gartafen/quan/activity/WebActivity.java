/*
 * Hosts a web page in a WebView and lets that page talk to the app through the "dodoapp"
 * JavaScript bridge. The activity reads the url, title and title-bar flag from its intent extras,
 * then loads the page with a loading dialog until it makes progress. pageUrl follows every
 * navigation, and isAppPage checks it so that only pages from the app's own server get bridge
 * answers or location access. A page can ask for login, close itself, save settings or read the
 * user and location. Sharing runs from a click, through evaluateJavascript and a message posted
 * under id 100009, to the SwitchCase handler that opens the share board.
 */
package com.gartafen.quan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.RequestUrl;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.dialog.ConfirmDialog;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.manager.LocationManager;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.utils.UmShareUtils;
import com.gartafen.quan.widget.loading.LoadingDialog;
import com.tencent.map.geolocation.TencentLocation;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_web)
public class WebActivity extends BaseActivity {

    /**
     * Keys of the intent extras read by getParam in onCreate.
     */
    public static final String KEY_URL = "_url"; //链接地址
    public static final String KEY_HIDE_TITLE_BAR = "_hide_title_bar"; //是否隐藏顶部标题栏
    public static final String KEY_TITLE = "_title"; //当前页面标题

    @ViewInject(R.id.titleBar)
    private View titleBar;
    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Shown in onCreate and closed on the first of progress above 30, page finished or onPause.
     */
    private LoadingDialog mLoadDialog;
    /**
     * Held from onShowFileChooser until onActivityResult answers it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by the tipLogin bridge call; onResume appends the uid to it and reloads it after the
     * login screen returns.
     */
    private String loginUrl;
    /** The page shown, set on the UI thread and read by the page's calls on the JavaBridge thread. */
    private volatile String pageUrl;


    /**
     * Request code that tells file-chooser results apart from the share results also routed
     * through onActivityResult.
     */
    private static final int RET_FILE_CHOOSER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @SwitchCase methods, such as the 100009 share handler, before any message
        // can arrive.
        registerHandler();
        // Clears a login flag another screen may have left set, so onResume reacts only to logins
        // started from this page.
        AppConfig.isWebLogin = false;
        boolean hideTitle = getParam(KEY_HIDE_TITLE_BAR, false);
        if(hideTitle){
            titleBar.setVisibility(View.GONE);
            // Clears all four margins of the web view once the bar is gone.
            ViewGroup.MarginLayoutParams mlParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            mlParams.setMargins(0,0,0,0);
            webView.setLayoutParams(mlParams);
        }else {
            String title = getParam(KEY_TITLE, getString(R.string.app_name));
            textTitle.setText(title);
        }
        // No default is given, so with no "_url" extra this is null.
        String url = getParam(KEY_URL); //获取链接地址


        mLoadDialog = new LoadingDialog(this);
        initView();
        mLoadDialog.show();
        // Set before loading so that bridge calls made before onPageStarted still have a url to
        // check.
        pageUrl = url;
        webView.loadUrl(url);
        LogUtil.d("WebActivity load url = " + url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isWebLogin && !TextUtils.isEmpty(loginUrl)) {
            UserEntity user = apiManager.getUser();
            if (user != null && user.getUid() > 0) {
                if (loginUrl.contains("?")) {
                    loginUrl += "&uid=" + user.getUid();
                } else {
                    loginUrl += "?uid=" + user.getUid();
                }
                webView.loadUrl(loginUrl);
            }
            // Reset even when no logged-in user came back, so a cancelled login does not reload on
            // a later resume.
            AppConfig.isWebLogin = false;
            loginUrl = null;
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Exposes this activity to the page's scripts as "dodoapp"; only methods marked
        // @JavascriptInterface, here callApp, can be called from there.
        webView.addJavascriptInterface(this, "dodoapp");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Keeps pageUrl on the page now loading, so callApp judges each call by the
                // current page and not the first url.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadDialog.cancel();
                LogUtil.d("onPageFinished url = " + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the loading dialog early once the page is past 30 percent rather than
                // waiting for onPageFinished.
                if (newProgress > 30) {
                    mLoadDialog.cancel();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // only the app's own pages get the location without asking
                callback.invoke(origin, isAppPage(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true below commits the app to answering this callback, which
                // onActivityResult does.
                WebActivity.this.filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), RET_FILE_CHOOSER);
                return true;
            }
        });
    }


    @Event(R.id.tvShare)
    private void onShareClick(View v) {
        // Runs the page's getShareInfo() and passes its JSON-encoded result under message id
        // 100009, the id onShareClick(String) is marked with. A page without that function yields
        // the text "null".
        webView.evaluateJavascript("getShareInfo()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                MsgUtils.send(100009, value);
            }
        });
    }

    /**
     * Whether the url is on the app's own server (quan.api.url): same scheme, host and port.
     */
    private static boolean isAppPage(String url) {
        Uri page = Uri.parse(url == null ? "" : url);
        Uri app = Uri.parse(RequestUrl.baseUrl());
        return app.getHost() != null && app.getHost().equalsIgnoreCase(page.getHost())
                && TextUtils.equals(app.getScheme(), page.getScheme()) && app.getPort() == page.getPort();
    }

    /**
     * js 调用 app; only the app's own pages get an answer
     *
     * @param method 方法名
     * @param params 参数
     * @return 返回给 js 的数据
     */
    @JavascriptInterface
    public String callApp(String method, final String params) {
        // Anything not handled below, including an unknown method, returns this empty string to
        // the page.
        String retData = "";
        // Checked on each call, because the page may have navigated off the app's server since
        // loading.
        if (!isAppPage(pageUrl)) {
            return retData;
        }
        try {

            // A null method throws here; the catch logs it and the page gets "".
            switch (method) {

                case "tipLogin":
                    // the page calls on WebView's JavaBridge thread; the dialog needs the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiManager.tipLogin(WebActivity.this, new ConfirmDialog.CallBack() {
                                @Override
                                public void onConfirm() {
                                    AppConfig.isWebLogin = true;
                                    // params carries the url to reload with the uid after login,
                                    // not JSON.
                                    loginUrl = params;
                                    apiManager.forwardLogin(WebActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    });
                    break;

                case "settingCancel": {
                    finish();
                    break;
                }

                case "settingSave": {
                    UserEntity user = ApiManager.getManager().getUser();
                    if (user != null) {
                        // Stores the page's settings JSON on the user and persists the whole user
                        // under "key_user". If params isn't valid JSON, the exception skips the
                        // save and finish().
                        user.setWebData(JSON.parseObject(params));
                        SPUtil.putString("key_user", JSON.toJSONString(user));
                        AppConfig.isUserChanged = true;
                    }
                    finish();
                    break;
                }

                case "getAppInfo": {
                    // The 5 is only the initial capacity of the map.
                    JSONObject object = new JSONObject(5);
                    UserEntity user = ApiManager.getManager().getUser();
                    if (user != null) {
                        object.put("uid", user.getUid());
                    }

                    TencentLocation location = LocationManager.getLastLocation();
                    // With no fix yet, this call only starts a location request and returns just
                    // the uid, so the page has to ask again later for coordinates. An example
                    // answer is
                    // {"uid":42,"longitude":..,"latitude":..,"cityName":..,"cityCode":..}.
                    if (location == null) {
                        LocationManager.startRequest();
                    } else {
                        object.put("longitude", location.getLongitude());
                        object.put("latitude", location.getLatitude());
                        object.put("cityName", location.getCity());
                        object.put("cityCode", LocationManager.getCityCode());
                    }

                    retData = object.toString();
                    break;
                }

            }

        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

        String logMsg = "JS call app method = " + method + ", params = " + params + "\n respData = " + retData;
        if (x.isDebug()) {
            TipUtil.showLong(logMsg);
        }
        LogUtil.d(logMsg);
        return retData;
    }


    @SwitchCase(100009)
    public void onShareClick(String value) {
        // "null" is what evaluateJavascript hands back when getShareInfo is missing or returns
        // nothing.
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            TipUtil.showShort("当前页面没有分享内容");
            return;
        }
        JSONObject obj = JSON.parseObject(value);
        if(obj != null){
            String shareTitle = obj.getString("title");
            // A share needs at least a title; desc, imgUrl and link may be null and are passed on
            // as they are.
            if(!TextUtils.isEmpty(shareTitle)){
                String shareDesc = obj.getString("desc");
                String shareImgUrl = obj.getString("imgUrl");
                String shareLink = obj.getString("link");
                if (x.isDebug()) {
                    TipUtil.showShort("getUserInfo() \nresp value = " + value);
                }
                UmShareUtils.openShareBoard(this, shareTitle, shareDesc, shareImgUrl, shareLink);
                return;
            }
        }
        TipUtil.showShort("当前页面没有分享内容");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results go to UmShareUtils first; the file-chooser branch below only acts on its
        // own request code.
        UmShareUtils.onActivityResult(this, requestCode, resultCode, data);

        if (requestCode == RET_FILE_CHOOSER) {
            Uri uri = null;
            // A cancelled pick or missing data leaves uri null.
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            if (filePathCallback != null) {
                // the WebView must always be answered, null when nothing was picked
                filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
                // Cleared so that a later result with the same code cannot answer a callback
                // twice.
                filePathCallback = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadDialog != null) {
            mLoadDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

}
