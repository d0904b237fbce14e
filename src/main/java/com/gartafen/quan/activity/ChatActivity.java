/*
 * Shows the chat screen: a list of chat entries held by ChatManager, a fading top menu built from
 * cached JSON, the current city, and voice input. A message passed in as the chat extra, a voice
 * result or a tap on a suggestion each becomes a feedback request through ApiManager. Replies and
 * list changes come back as SwitchCase-tagged handler messages (12001, 12003 and others), which
 * append to ChatManager and refresh the adapter. Scrolling the list fades the menu in and out, and
 * the fade level is kept in a static field so that a new instance restores it.
 */
package com.gartafen.quan.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.NLRecyclerAdapter;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.dialog.VoiceDialog;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.entity.ChatVideoEntity;
import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.manager.ChatManager;
import com.gartafen.quan.manager.LocationManager;
import com.gartafen.quan.permission.Acp;
import com.gartafen.quan.permission.AcpListener;
import com.gartafen.quan.utils.AndroidUtils;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.Mp3Utils;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.ThreadPool;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.viewholder.ChatAudioHolder;
import com.gartafen.quan.viewholder.ChatCardHolder;
import com.gartafen.quan.viewholder.ChatCardsHolder;
import com.gartafen.quan.viewholder.ChatCreditCardHolder;
import com.gartafen.quan.viewholder.ChatDoDoHolder;
import com.gartafen.quan.viewholder.ChatImageHolder;
import com.gartafen.quan.viewholder.ChatShopHolder;
import com.gartafen.quan.viewholder.ChatShopsHolder;
import com.gartafen.quan.viewholder.ChatTextListHolder;
import com.gartafen.quan.viewholder.ChatTopHolder;
import com.gartafen.quan.viewholder.ChatUserHolder;
import com.gartafen.quan.viewholder.ChatVideoHolder;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_chat)
public class ChatActivity extends BaseActivity {
    /**
     * Request code shared by onAddressClick and onActivityResult to recognise the city picker's
     * result.
     */
    private final static int RET_ADDRESS = 1;
    /**
     * Static, so the menu's fade level outlives this instance and is read back in onCreate by the
     * next one; 1 is fully shown, 0 is hidden.
     */
    private static float menuAlpha = 1f;

    @ViewInject(R.id.recyclerChat)
    private RecyclerView recyclerChat;
    @ViewInject(R.id.topMenuView)
    private View topMenuView;
    @ViewInject(R.id.textAddress)
    private TextView textAddress;
    @ViewInject(R.id.layoutMenu)
    private LinearLayout layoutMenu;
    @ViewInject(R.id.imgBtnVoice)
    private ImageView imgBtnVoice;

    private VoiceDialog voiceDialog;
    private ApiManager apiManager;
    private ImageOptions imageOptions;
    /**
     * Bound to ChatManager's list; refreshChatList sets the list again after every change.
     */
    private NLRecyclerAdapter<ChatEntity> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();
        apiManager = ApiManager.getManager();
        imageOptions = ImageUtils.buildIconOptions();

        // Must run before the visibility check at the end of onCreate, which reads the GONE state
        // set here when there is no cached menu.
        loadMenuIcon();
        //启动定位
        LocationManager.startRequest(this);
        // Shows the last known city at once; onLocation replaces it when a fresh fix arrives.
        TencentLocation location = LocationManager.getLastLocation();
        if (location != null) {
            textAddress.setText(location.getCity());
        }
        final String chat = getParam("chat");
        if (!TextUtils.isEmpty(chat)) {
            // The user's message is added to the list right away, before any reply is requested.
            ChatManager.addUserChat(chat);
            // 等待定位结果(最多约5秒)后再请求回复
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    int time = 0;
                    while (LocationManager.getLastLocation() == null && time < 25) {
                        time++;
                        ThreadPool.sleep(200);
                    }
                    // Requested whether or not a location arrived, so the reply still goes out
                    // after the timeout.
                    apiManager.loadFeedback(chat);
                }
            });
        }
        initRecycler();
        // Touch handling for the voice button comes from MainActivity, alongside the click event
        // bound to onBtnVoice.
        imgBtnVoice.setOnTouchListener(new MainActivity.VoiceBtnTouchListener());
        // Restores the fade level saved by an earlier instance; at 0, or when loadMenuIcon hid the
        // menu for want of a cache, the menu stays hidden.
        if (menuAlpha > 0f && topMenuView.getVisibility() == View.VISIBLE) {
            topMenuView.setAlpha(menuAlpha);
            topMenuView.setVisibility(View.VISIBLE);
        } else {
            topMenuView.setAlpha(0f);
            topMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停播放音频
        Mp3Utils.getMp3Player().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空对话框的图片缓存
        ImageUtils.clearChatOptions();
    }

    /**
     * Builds one menu button per element of the JSON array cached under key_chat_menu, after
     * clearing the old buttons; an empty or missing cache hides the whole menu instead. The cache
     * is read right after loadChatMenu is called, so the menu shows whatever was stored when this
     * line runs.
     */
    private void loadMenuIcon() {
        apiManager.loadChatMenu();
        String cacheStr = SPUtil.getString("key_chat_menu", null);
        if (!TextUtils.isEmpty(cacheStr)) {
            layoutMenu.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            JSONArray menuArray = JSON.parseArray(cacheStr);
            // A parse result of null yields zero buttons rather than an exception.
            int size = menuArray == null ? 0 : menuArray.size();
            for (int i = 0; i < size; i++) {
                handleTextView(menuArray, i, layoutInflater);
            }
        } else {
            topMenuView.setAlpha(0f);
            topMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a button into layoutMenu and takes its first child as the label. The icon loads
     * asynchronously and is drawn above the text only on success; on error the button keeps just
     * its name.
     */
    private void handleTextView(JSONArray array, int idx, LayoutInflater layoutInflater) {
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.view_chat_menu_btn, layoutMenu, false);
        final TextView textView = (TextView) view.getChildAt(0);
        JSONObject obj = array.getJSONObject(idx);
        final String name = obj.getString("name");
        final String url = obj.getString("url");
        textView.setText(name);
        x.image().loadDrawable(obj.getString("icon"), imageOptions, new Callback.CommonCallback<Drawable>() {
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
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An element without a url opens the index page; either way the url passes through
                // getIconUrl before WebActivity gets it.
                String _url = url == null ? AppConfig.URL_INDEX() : url;
                Intent intent = new Intent(ChatActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("_title", name);
                intent.putExtra("_url", apiManager.getIconUrl(_url));
                startActivity(intent);
            }
        });
        layoutMenu.addView(view);
    }

    /**
     * Registers a holder class under each view-type number, gives the holders this activity as
     * extra data, and starts the list at ChatManager's saved last position.
     */
    private void initRecycler() {
        adapter = new NLRecyclerAdapter<ChatEntity>(this);
        adapter.addViewHolder(1, ChatTopHolder.class);
        adapter.addViewHolder(2, ChatDoDoHolder.class);
        adapter.addViewHolder(3, ChatUserHolder.class);
        adapter.addViewHolder(203, ChatAudioHolder.class);
        adapter.addViewHolder(209, ChatTextListHolder.class);
        adapter.addViewHolder(204, ChatVideoHolder.class);
        adapter.addViewHolder(208, ChatCardsHolder.class);
        adapter.addViewHolder(207, ChatCardHolder.class);
        adapter.addViewHolder(205, ChatImageHolder.class);
        adapter.addViewHolder(201, ChatShopHolder.class);
        adapter.addViewHolder(202, ChatShopsHolder.class);
        adapter.addViewHolder(210, ChatCreditCardHolder.class);

        adapter.setData(ChatManager.getChatList());
        adapter.setExtendData(this);

        recyclerChat.setLayoutManager(new LinearLayoutManager(this));
        recyclerChat.setAdapter(adapter);
        recyclerChat.scrollToPosition(ChatManager.getLastPosition());
        recyclerChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Scroll distance in pixels not yet turned into alpha steps; it is negative when
            // scrolling up.
            private float count;
            // Pixels per 1 dp, so each dp scrolled changes alpha by 0.01 and 100 dp fade the menu
            // fully.
            private float stepPx = DensityUtil.dip2px(100) / 100f;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                count += dy;
                // Scrolling down fades the menu out. For example, with stepPx = 3 px, a 10 px scroll
                // gives 3 steps, so alpha drops by 0.03, and the 1 px left over is dropped.
                if (count >= stepPx && topMenuView.getAlpha() > 0f) {
                    int steps = (int) (count / stepPx);
                    count = 0;
                    float alpha = topMenuView.getAlpha() - steps * 0.01f;
                    if (alpha > 0f) {
                        topMenuView.setAlpha(alpha);
                        menuAlpha = alpha;
                    } else {
                        topMenuView.setAlpha(0f);
                        topMenuView.setVisibility(View.GONE);
                        menuAlpha = 0f;
                    }
                } else if (count <= -stepPx && topMenuView.getAlpha() < 1f) {
                    // Scrolling up gives a negative count and negative steps, so the subtraction
                    // raises alpha. For example, a -10 px scroll at 3 px per step gives steps = -3
                    // and adds 0.03.
                    int steps = (int) (count / stepPx);
                    count = 0;
                    float alpha = topMenuView.getAlpha() - steps * 0.01f;
                    // A menu hidden at alpha 0 is made visible again as soon as it starts fading
                    // back in.
                    if (topMenuView.getVisibility() != View.VISIBLE) {
                        topMenuView.setVisibility(View.VISIBLE);
                    }
                    if (alpha < 1f) {
                        menuAlpha = alpha;
                        topMenuView.setAlpha(alpha);
                    } else {
                        menuAlpha = 1f;
                        topMenuView.setAlpha(1f);
                    }
                } else {
                    // Movements smaller than one step, or movements toward a limit the menu has
                    // already reached, reset the count, so nothing carries over to the next event.
                    count = 0;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address request is handled; its city replaces the label unless it is empty.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RET_ADDRESS:
                    String city = data.getStringExtra("city");
                    if (!TextUtils.isEmpty(city)) {
                        textAddress.setText(city);
                    }
                    break;
            }
        }
    }

    @Event(R.id.layoutAddress)
    private void onAddressClick(View view) {
        Intent intent = new Intent(this, AddressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, RET_ADDRESS);
    }

    //语音对话
    @Event(R.id.imgBtnVoice)
    private void onBtnVoice(View view) {
        // The voice dialog is opened only from onGranted; onDenied shows a tip and nothing else.
        Acp.request(this, new AcpListener() {
            @Override
            public void onGranted() {
                // Stops any playing audio before the dialog opens.
                Mp3Utils.stopPlay();
                // The dialog and its listener are created once and reused on later taps.
                if (voiceDialog == null) {
                    voiceDialog = new VoiceDialog(ChatActivity.this);
                    voiceDialog.setListener(new VoiceDialog.Listener() {
                        @Override
                        public void onVoiceStart() {

                        }

                        @Override
                        public void onVoiceStop() {

                        }

                        @Override
                        public void onVoiceFinish(final String message) {
                            // Posted to the UI thread because the result updates the list and the
                            // dialog; the message is added and shown before its reply is
                            // requested.
                            x.task().autoPost(new Runnable() {
                                @Override
                                public void run() {
                                    ChatManager.addUserChat(message);
                                    refreshChatList();
                                    voiceDialog.cancel();
                                    apiManager.loadFeedback(message);
                                }
                            });
                        }
                    });
                }
                voiceDialog.show();
            }

            @Override
            public void onDenied(List<String> permissions) {
                TipUtil.showShort("授权失败,该功能无法使用.");
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Reads ChatManager's list again and redraws it. It scrolls to the end only when there are at
     * least two entries; for example, size 1 gives last_pos 0 and no scroll.
     */
    @SwitchCase(12001)
    private void refreshChatList() {
        ArrayList<ChatEntity> list = ChatManager.getChatList();
        adapter.setData(list);
        int last_pos = list.size() - 1;
        if (last_pos >= 1) {
            adapter.notifyDataSetChanged();
            recyclerChat.scrollToPosition(last_pos);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops a trailing 市 from the city name, so 深圳市 is shown as 深圳.
     */
    @SwitchCase(100003)
    private void onLocation(TencentLocation location) {
        String city = location.getCity();
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        textAddress.setText(city);
    }

    /**
     * Only replies carrying a feedBack key become chat entries; anything else, including null, is
     * logged and dropped.
     */
    @SwitchCase(12003)
    private void onFeedBack(JSONObject data) {
        if (data != null && data.containsKey("feedBack")) {
            ChatManager.addChat(new ChatEntity(data));
            refreshChatList();
        } else {
            LogUtil.w("Api response data error.");
        }
    }

    /**
     * Shared by three message ids. A positive id first reports the click, then msg is always sent
     * as a new feedback request.
     */
    @SwitchCase({12008, 12009, 12011})
    private void onExtChatClick(int id, String msg) {
        if (id > 0) {
            apiManager.extClickUrl(id);
        }
        apiManager.loadFeedback(msg);
    }

    @SwitchCase(12010)
    private void onVideoClick(ChatVideoEntity entity) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_url", entity.getVideoUrl());
        startActivity(intent);
    }

    /**
     * An empty url makes the tap do nothing.
     */
    @SwitchCase(12002)
    private void onShopClick(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("_title", title);
            intent.putExtra("_url", apiManager.getIconUrl(url));
            startActivity(intent);
        }
    }
}
