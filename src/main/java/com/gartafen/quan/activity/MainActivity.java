/*
 * Runs the home screen on top of an AR activity. It inflates and injects the layout, loads the AR
 * dataset, and switches between the home icons and banner and a photo mode built around the AR
 * scene. onCreate wires everything up: on first launch it shows boot images, otherwise it requests
 * permissions and listens for connectivity changes. onInitARDone then plays a start sound and,
 * five seconds later, an animation, unless the activity has stopped by then. The isStopPlay flag
 * and the mediaPlayer field let onStop, the voice button and the background sound task agree on
 * who releases the player.
 */
package com.gartafen.quan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.App;
import com.gartafen.quan.AppConfig;
import com.gartafen.quan.NetworkReceiver;
import com.gartafen.quan.R;
import com.gartafen.quan.core.DataCourier;
import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.manager.LocationManager;
import com.gartafen.quan.permission.Acp;
import com.gartafen.quan.utils.AndroidUtils;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.Mp3Utils;
import com.gartafen.quan.utils.NetUtils;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.utils.UmShareUtils;
import com.gartafen.quan.widget.TextHintNetworkView;
import com.gartafen.quan.widget.loading.LoadingDialog;
import com.melvinia.core.ar.E3dARActivity;
import com.melvinia.core.ar.E3dARDataset;
import com.melvinia.core.ar.E3dARException;
import com.nl.lib.core.NlStat;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Passed to MainPartTakePic in onCreate as its listener, so that part can call back into the
 * overridden photo-mode methods below.
 */
public class MainActivity extends E3dARActivity implements MainPartTakePic.Listener {

    /**
     * Built once in onCreate and reused for every icon image that handleTextView loads.
     */
    private ImageOptions imageOptions;

    @ViewInject(R.id.img_welcome)
    private ImageView img_welcome;

    @ViewInject(R.id.imgBg)
    private ImageView imgBg;

    @ViewInject(R.id.titleView)
    private View titleView;

    @ViewInject(R.id.text_hint_network)
    private TextHintNetworkView text_hint_network;

    @ViewInject(R.id.lineView)
    private View lineView;

    @ViewInject(R.id.textHongbao)
    private TextView textHongbao;

    @ViewInject(R.id.textMofa)
    private TextView textMofa;

    @ViewInject(R.id.textTiaoxi)
    private TextView textTiaoxi;

    @ViewInject(R.id.textAboutDoDo)
    private TextView textAboutDoDo;

    @ViewInject(R.id.textYouxi)
    private TextView textYouxi;

    @ViewInject(R.id.textShejian)
    private TextView textShejian;

    @ViewInject(R.id.frameVoice)
    private View frameVoice;

    @ViewInject(R.id.imgBtnVoice)
    private View imgBtnVoice;

    @ViewInject(R.id.imgBtnDel)
    private ImageView imgBtnDel;

    private MainPartBanner partBanner;

    private MainPartTakePic partTakePic;

    private MediaPlayer mediaPlayer;

    /**
     * Set to true by onStop and by the voice button and never reset in this class, so after either
     * one the start sound and the delayed animation are suppressed for the rest of this activity's
     * life.
     */
    private boolean isStopPlay;

    private LoadingDialog loadingDialog;

    private NetworkReceiver networkReceiver;

    private ApiManager apiManager;

    @Override
    protected View getUILayout() {
        // Injection runs on the inflated view before it is returned, so every @ViewInject field is
        // bound to this view's children.
        View view = View.inflate(this, R.layout.layout_main, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected E3dARDataset getARDataset() {
        // Dataset description is read from the app resource ARAssets.json.
        return E3dARDataset.parseAppResource(this, "ARAssets.json");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiManager = ApiManager.getManager();

        imageOptions = ImageUtils.buildIconOptions();

        partBanner = new MainPartBanner(this);
        partTakePic = new MainPartTakePic(this, this);

        // Returning true consumes every touch on the welcome image, so taps do not reach the views
        // beneath it while it is shown.
        img_welcome.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //加载导航
        partBanner.refreshFromNetWork();

        text_hint_network.setToWirelessSettings(this);

        // Defaults to true when the key has never been stored, so a fresh install takes the
        // first-boot branch; this class only reads the key and never writes it.
        boolean isFirst = SPUtil.getBoolean("key_first_boot", true);

        //加载首页图标
        loadHomeIcon();

        // The first-boot branch neither requests permissions nor registers a receiver, so
        // networkReceiver stays null and onDestroy skips unregistering it.
        if (isFirst) {
            new MainPartBootImages(this).visible();
            img_welcome.setVisibility(View.GONE);
            imgBtnDel.setVisibility(View.GONE);
        } else {
            // Without the permissions they are asked for; the screen is set up all the same, and
            // AR starts once they are granted (onRequestPermissionsResult).
            if (!getPremissionState()) {
                requestPermission();
            }

            //监听网络变化
            IntentFilter intentFilter = new IntentFilter();
            // Both action strings are added, so the receiver fires on either connectivity
            // broadcast name.
            intentFilter.addAction("android.intent.action.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, intentFilter);
        }

        // After four seconds the welcome overlay is hidden as if its close button were tapped; on
        // first boot both views are already GONE, so this changes nothing.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                onWelcomeClick(imgBtnDel);
            }
        }, 1000 * 4);

        defalutOpenCamera(false);

        // Registered here and unregistered in onDestroy; between the two calls, handleMessage
        // receives couriers on the main thread.
        EventBus.getDefault().register(this);
        LocationManager.startRequest();

        // One listener per icon: each keeps the bounds and cancel state of its own icon.
        textHongbao.setOnTouchListener(new ScaleOnTouchListener());
        textMofa.setOnTouchListener(new ScaleOnTouchListener());
        textTiaoxi.setOnTouchListener(new ScaleOnTouchListener());
        textAboutDoDo.setOnTouchListener(new ScaleOnTouchListener());
        textYouxi.setOnTouchListener(new ScaleOnTouchListener());
        textShejian.setOnTouchListener(new ScaleOnTouchListener());

        // A single voice button listener is enough here, since its state only tracks one gesture
        // at a time.
        imgBtnVoice.setOnTouchListener(new VoiceBtnTouchListener());
        //有读取手机状态权限时才做统计
        if (Acp.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            NlStat.stat(this);
        }
    }

    /**
     * Fills the six home icons from the JSON cached under key_home_url, and with no cache the
     * icons keep their layout defaults. Left positions 0, 1 and 2 map to textMofa, textHongbao and
     * textAboutDoDo; right positions 0, 1 and 2 map to textYouxi, textShejian and textTiaoxi.
     * Courier code 100004 calls this again to apply a refreshed cache.
     */
    private void loadHomeIcon() {
        String cacheStr = SPUtil.getString("key_home_url", null);

        if (!TextUtils.isEmpty(cacheStr)) {
            JSONObject data = JSON.parseObject(cacheStr);
            JSONArray leftArray = data.getJSONArray("leftFunctions");

            handleTextView(leftArray, 0, textMofa);
            handleTextView(leftArray, 1, textHongbao);
            handleTextView(leftArray, 2, textAboutDoDo);

            JSONArray rightArray = data.getJSONArray("rightFunctions");

            handleTextView(rightArray, 0, textYouxi);
            handleTextView(rightArray, 1, textShejian);
            handleTextView(rightArray, 2, textTiaoxi);
        }
    }

    /**
     * 处理TextView 图标加载,显示隐藏
     */
    private void handleTextView(JSONArray array, int idx, final TextView textView) {
        // A null or empty array leaves the view untouched. A non-empty array with no entry at idx
        // makes the view INVISIBLE, which keeps its space. Example: a two-entry rightFunctions
        // array shows textYouxi and textShejian and hides textTiaoxi.
        if (array != null && array.size() > 0) {
            if (array.size() > idx) {
                JSONObject obj = array.getJSONObject(idx);

                // The tag carries the target url that onHomeIconClick reads back when the icon is
                // tapped.
                textView.setTag(obj.getString("url"));
                textView.setText(obj.getString("name"));
                textView.setVisibility(View.VISIBLE);

                // The icon loads asynchronously, and only success changes the view: it sets the
                // drawable on top of the text. On error or cancellation the label stays without an
                // image.
                x.image().loadDrawable(obj.getString("icon"), imageOptions, new CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        AndroidUtils.textDrawableTop(textView, result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 9999:
                    onObjectDisappear("HBXS");
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(DataCourier courier) {
        switch (courier.what()) {
            case 100001:
                TipUtil.showShort((String) courier.getFirstData());
                break;

            case 100004:
                loadHomeIcon();
                break;

            case 100005:
                goToTakePicClick(null);
                break;

            case 100006:
                shareApp(null);
                break;

            case 100007:
                // Unboxing requires code 100007 to carry a non-null Boolean as its first datum.
                boolean isConnected = (Boolean) courier.getFirstData();
                onNetworkChange(isConnected);
                break;

            default:
                partBanner.onMsgReceive(courier);
                break;
        }
    }

    private void onNetworkChange(boolean isConnected) {
        if (isConnected) {
            text_hint_network.setVisibility(View.GONE);

            // On reconnect, the banner and the app data are reloaded because they may have failed
            // to load while offline.
            partBanner.refreshFromNetWork();
            App.loadData();
        } else {
            text_hint_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Stops and frees the start sound if it has already reached the UI thread. A player still
        // being created on the background task is released by the handoff in onInitARDone, because
        // isStopPlay is now true.
        super.onStop();

        cancelLoading();
        isStopPlay = true;

        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (partBanner != null) {
            partBanner.onDestory();
        }


        EventBus.getDefault().unregister(this);

        // networkReceiver is only set in the non-first-boot branch, so null means nothing was
        // registered and there is nothing to unregister.
        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause, using the same simple class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        //用户访问记录
        apiManager.saveAccessRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Each call creates a new dialog and overwrites the field, so cancelLoading only reaches the
     * most recent one.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(this, "正在加载DoDo,请稍后...");
        loadingDialog.show();

    }

    private void cancelLoading() {
        if (null != loadingDialog) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void OnARPrepared() {
        // wrapper comes from the AR superclass, and no scene setup happens while it is null. The
        // commands use a name:value string form: a background picture path with two trailing
        // numbers, then gravity off, scale 0.9 and position 0:16 for the object named dodo.
        if (null != wrapper) {
            // Posting to imgBg runs the visibility change on the view's UI thread.
            imgBg.post(new Runnable() {
                @Override
                public void run() {
                    imgBg.setVisibility(View.GONE);
                }
            });

            setObjectPicture("bg:/assets/background.jpg:720:1280");
            setGravity("dodo:false");
            setObjectScale("dodo:0.9");
            setObjectPosition("dodo:0:16");
        }
    }

    @Override
    public void onInitARDone(E3dARException e) {
        super.onInitARDone(e);
        setShouldTracking(false);
        cancelLoading();

        if (null != wrapper) {
            // Routes the wrapper's disappear messages to the handler above.
            wrapper.setDisappearHandler(handler);
        }

        // 播放启动音乐和动画
        x.task().run(new Runnable() {
            @Override
            public void run() {
                // The player is created on a background task, and only the UI thread assigns or
                // clears the mediaPlayer field.
                final MediaPlayer player = Mp3Utils.play(MainActivity.this, R.raw.show);
                // Handed to the UI thread, where onStop and the voice button release it; released
                // at once if either came first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isStopPlay) {
                            player.stop();
                            player.release();
                        } else {
                            mediaPlayer = player;
                        }
                    }
                });
            }
        });

        // The TW: animation starts five seconds after AR initialisation, unless onStop or the
        // voice button has run in the meantime.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isStopPlay) {
                    startPlayAni("TW:");
                }
            }
        }, 1000 * 5);
    }

    //---------------自动注入事件------------------------------------
    @SuppressWarnings("unused")
    @Event(R.id.imgBtnDel)
    private void onWelcomeClick(View view) {
        // Also called by the four-second timer in onCreate with imgBtnDel as the view.
        imgBtnDel.setVisibility(View.GONE);
        img_welcome.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Event(R.id.imgBtnShare)
    private void shareApp(View v) {
        // Courier code 100006 also calls this, with a null view.
        UmShareUtils.openShareBoard(this);
    }

    @SuppressWarnings("unused")
    @Event(R.id.imgMenu)
    private void onMenuClick(View view) {
        // 打开菜单
        Intent resultIntent = new Intent(MainActivity.this, UserInfoActivity.class);
        // SINGLE_TOP reuses an existing UserInfoActivity if it is already on top of the stack
        // instead of stacking a second one.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(resultIntent);
    }

    @SuppressWarnings("unused")
    @Event(R.id.imgBtnShare)
    private void onShareClick(View view) {
        UmShareUtils.openShareBoard(this);
    }

    @SuppressWarnings("unused")
    @Event({R.id.textMofa, R.id.textHongbao, R.id.textTiaoxi, R.id.textAboutDoDo, R.id.textYouxi, R.id.textShejian})
    private void onHomeIconClick(View view) {
        String title;
        String url;

        if (view.getId() == R.id.textMofa) {
            // 魔法

        }

        // The title is the icon's label. The url is the tag set by handleTextView, or
        // AppConfig.URL_INDEX() when no cached entry filled this icon.
        title = ((TextView) view).getText().toString();
        url = view.getTag() == null ? AppConfig.URL_INDEX() : view.getTag().toString();

        Intent resultIntent = new Intent(MainActivity.this, WebActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("_title", title);
        // WebActivity receives the url only after apiManager.getIconUrl has processed it.
        resultIntent.putExtra("_url", apiManager.getIconUrl(url));

        startActivity(resultIntent);
    }

    @SuppressWarnings("unused")
    @Event(R.id.imgBtnVoice)
    private void onBtnVoice(View v) {
        // Marking the sound as stopped first also prevents a player still being created from being
        // kept, and cancels the pending start animation.
        isStopPlay = true;

        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        Intent resultIntent = new Intent(MainActivity.this, ChatActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(resultIntent);
    }

    /**
     * Swaps the voice button image between its pressed and normal states. A move outside the
     * button restores the normal image and sets cancelled, so the next UP or CANCEL only clears
     * the flag. onTouch returns false, so the view still handles the gesture and fires its click.
     */
    public static class VoiceBtnTouchListener implements OnTouchListener {
        private Rect rect = new Rect();

        private boolean cancelled = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView imgView = (ImageView) v;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgView.setImageResource(R.drawable.btn_voice_press);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The bounds are captured lazily on the first MOVE and then kept, so later
                    // size changes are not picked up. For an unscrolled 100x100 button the rect is
                    // 0,0 to 100,100, and a move to x=120 counts as leaving.
                    if (rect.isEmpty()) {
                        v.getDrawingRect(rect);
                    }

                    if (!rect.contains((int) event.getX(), (int) event.getY())) {
                        imgView.setImageResource(R.drawable.btn_voice_normal);
                        cancelled = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (cancelled) {
                        cancelled = false;
                        break;
                    }

                    imgView.setImageResource(R.drawable.btn_voice_normal);
                    break;
            }

            return false;
        }
    }

    /**
     * Enlarges a home icon while it is pressed and restores it on release, or as soon as the
     * finger leaves it. onTouch returns false, so the icon's click still reaches onHomeIconClick.
     */
    private static class ScaleOnTouchListener implements OnTouchListener {

        /**
         * Example: a 100px icon is drawn at 120px while pressed, scaled about its pivot.
         */
        private static final float SCALE = 1.2f;

        private Rect rect = new Rect();

        private boolean cancelled = false;

        public ScaleOnTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setScaleX(SCALE);
                    v.setScaleY(SCALE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (rect.isEmpty()) {
                        v.getDrawingRect(rect);
                    }

                    // getX and getY are relative to the view, matching the unscrolled drawing rect
                    // captured above.
                    if (!rect.contains((int) event.getX(), (int) event.getY())) {
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);

                        cancelled = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (cancelled) {
                        cancelled = false;
                        break;
                    }

                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);

                    break;
            }

            return false;
        }
    }

    //恢复首页
    public void showHome() {
        // Reverses showDoDoTakePic. Every home view, including all six icons, becomes VISIBLE
        // here, and the network hint returns only when NetUtils reports no connection.
        titleView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        textHongbao.setVisibility(View.VISIBLE);
        textMofa.setVisibility(View.VISIBLE);
        textTiaoxi.setVisibility(View.VISIBLE);
        textAboutDoDo.setVisibility(View.VISIBLE);
        textYouxi.setVisibility(View.VISIBLE);
        textShejian.setVisibility(View.VISIBLE);
        frameVoice.setVisibility(View.VISIBLE);
        partBanner.visible();

        partTakePic.gone();

        if (!NetUtils.isConnected()) {
            text_hint_network.setVisibility(View.VISIBLE);
        }
    }

    //显示豆豆拍照
    public void showDoDoTakePic() {
        // Hides every home view and the network hint so that only the photo part remains over the
        // camera.
        titleView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        textHongbao.setVisibility(View.GONE);
        textMofa.setVisibility(View.GONE);
        textTiaoxi.setVisibility(View.GONE);
        textAboutDoDo.setVisibility(View.GONE);
        textYouxi.setVisibility(View.GONE);
        textShejian.setVisibility(View.GONE);
        frameVoice.setVisibility(View.GONE);
        partBanner.gone();

        partTakePic.visible();

        text_hint_network.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Event(R.id.imgBtnTakepic)
    private void goToTakePicClick(View v) {
        // Photo mode starts only once the GL view exists; before that, a tap or courier code
        // 100005 does nothing.
        if (mGlView != null) {
            OpenCamera();
            setObjectDisappear("bg:");

            showDoDoTakePic();
        }
    }

    //拍照结束
    @Override
    public void onTakePicFinish() {
        // Order: the home layout returns, the camera closes, and then the background picture is
        // set again, because goToTakePicClick removed it when the camera opened.
        showHome();

        CloseCamera();

        setObjectPicture("bg:/assets/background.jpg:720:1280");
    }

    //DoDo亲亲动画
    @Override
    public boolean onDoDoKiss(boolean isKiss) {
        // true speeds up the QQ animation with 1, and false starts it with 0.5. The method returns
        // the negated input, e.g. true in gives false out.
        if (isKiss) {
            speedPlayAni("QQ:1");
        } else {
            startPlayAni("QQ:0.5");
        }

        return !isKiss;
    }

    //相机截图
    @Override
    public void onScreenShot() {

        // Screenshots go to DCIM/Camera on external storage. A failed mkdirs is only logged, and
        // the screenshot is still attempted.
        String savePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        File file = new File(savePath);

        if (!file.exists()) {

            if (!file.mkdirs()) {
                LogUtil.w("创建截屏文件夹失败.");
            }
        }

        // A millisecond timestamp gives each capture its own file name; the delayed scan below
        // rebuilds the same path from it.
        final String picName = System.currentTimeMillis() + ".jpg";

        screenShot(savePath, picName);

        TipUtil.showLong("正在保存,请稍后...");

        //点击截屏后延迟5秒后再让系统去扫描最新的图片
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The media-scan broadcast names the exact file, so only that picture is added to
                // the gallery.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                final Uri uri = Uri.fromFile(new File(savePath, picName));

                intent.setData(uri);

                // 发送广播，通知刷新图库的显示
                sendBroadcast(intent);

                TipUtil.showShort("保存成功");
            }

        }, 1000 * 5);
    }

    @Override
    public void onRotate() {
        switchCamera();
    }

    /**
     * 申请权限
     **/
    public void requestPermission() {
        // The request code 1001 is what onRequestPermissionsResult matches on.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        }, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                // A null or empty result array leaves isAllow true, so AR is reinitialised anyway.
                // Any single denial takes the else branch.
                int length = grantResults == null ? 0 : grantResults.length;

                boolean isAllow = true;
                for (int i = 0; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllow = false;
                        break;
                    }
                }

                if (isAllow) {
                    setPremissionState(true);
                    // Re-running AR initialisation after the grant is what starts the
                    // camera-dependent scene that was skipped without permissions.
                    ReInit();
                } else {
                    // 权限被拒绝，提示用户去应用管理中打开
                    cancelLoading();
                    setPremissionState(false);
                    Toast.makeText(this, "请在应用管理中打开访问权限！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every activity result to the share helper so it can finish share flows started
        // from openShareBoard.
        UmShareUtils.onActivityResult(this, requestCode, resultCode, data);
    }
}
