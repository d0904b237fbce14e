/*
 * Bottom sheet that drives a speech-recognition session through XunFeiManager and shows its state.
 * show registers the dialog on the default EventBus, switches to the listening view and starts
 * recognition. Results and errors arrive as DataCourier events on the main thread in
 * handleMessage. That method either passes the recognized text to the Listener or falls back to an
 * idle view that lists example phrases. The voice button either finishes the current recognition
 * or starts a new one, depending on isListen. cancel stops recognition and unregisters from
 * EventBus.
 */
package com.gartafen.quan.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseDialog;
import com.gartafen.quan.core.DataCourier;
import com.gartafen.quan.core.NLAdapter;
import com.gartafen.quan.entity.TipVoiceEntity;
import com.gartafen.quan.manager.XunFeiManager;
import com.gartafen.quan.utils.AndroidUtils;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.viewholder.TipVoiceHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 语音识别弹窗
 */

@ContentView(R.layout.layout_dialog_voice)
public class VoiceDialog extends BaseDialog {

    private Listener listener;
    /**
     * Set true by show and by the voice button, and false only by hideVoice; it decides what the
     * voice button does.
     */
    private boolean isListen;
    private AnimationDrawable animation;
    private NLAdapter<TipVoiceEntity> adapter;
    /**
     * Start index of the next window of up to four tips in dataList; initTipListData advances it.
     */
    private int tipIdx = 0;
    /**
     * Loaded once and then reused, so the stored tips are read only the first time this dialog
     * shows its idle view.
     */
    private List<TipVoiceEntity> dataList;

    @ViewInject(R.id.listVoiceTip)
    private ListView listVoiceTip;

    @ViewInject(R.id.imgVoice)
    private ImageView imgVoice;

    @ViewInject(R.id.textVoiceTip)
    private TextView textVoiceTip;

    @ViewInject(R.id.imgBtnVoice)
    private Button btnVoice;


    public VoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected int dialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initViewData() {

    }

    @Override
    public void show() {
        super.show();

        // The check prevents a second registration when show is called again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        isListen = true;
        showVoice();

        XunFeiManager.doRecognition();
    }

    @Override
    public void cancel() {
        super.cancel();

        XunFeiManager.cancelRecognition();

        // Pairs with the registration in show, so a closed dialog stops receiving recognition
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(DataCourier courier) {
        switch (courier.what()) {
            case 14002:
                String text = (String) courier.getFirstData();
                // Empty text closes the dialog after a toast instead of passing an empty string to
                // the Listener.
                if (TextUtils.isEmpty(text)) {
                    TipUtil.showShort("您没有说话.");
                    cancel();
                } else {
                    textVoiceTip.setText(text);
                    // After a result the dialog stays open and isListen stays true; closing it is
                    // left to the Listener.
                    finishVoice(text);
                }
                break;
            case 14001:
                TipUtil.showShort("语音识别失败,请重试");
                // On failure the animation is replaced by the idle tip list, and the button
                // changes to start recognition again.
                hideVoice();
                break;
            default:
                break;
        }
    }

    @Event(R.id.imgBtnClose)
    private void onCloseClick(View view) {
        cancel();
        // cancel runs first, so recognition is already cancelled when the animation stops and the
        // Listener gets onVoiceStop.
        stopAnimation();
        stopVoice();
    }

    @Event(R.id.imgBtnVoice)
    private void onBtnVoiceClick(View view) {
        if (isListen) {
            // While listening, this tap ends the input; the recognized text then arrives through
            // handleMessage.
            XunFeiManager.finishRecognition();
        } else {
            isListen = true;
            showVoice();

            XunFeiManager.doRecognition();
        }
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void stopAnimation() {
        if (animation != null) animation.stop();
    }

    private synchronized void startAnimation() {
        if (animation == null) {
            // The drawable is fetched from imgVoice once and cached, so the cast requires imgVoice
            // to hold an AnimationDrawable.
            animation = (AnimationDrawable) imgVoice.getDrawable();
        }
        animation.start();
    }

    private void stopVoice() {
        if (listener != null) listener.onVoiceStop();
    }

    private void startVoice() {
        if (listener != null) listener.onVoiceStart();
    }

    private void finishVoice(String text) {
        if (listener != null) listener.onVoiceFinish(text);
    }

    private void showVoice() {
        AndroidUtils.buttonDrawableLeft(btnVoice, R.drawable.voice_off);
        btnVoice.setText(R.string.btn_voice_stop);
        textVoiceTip.setText(R.string.text_tip_voice);
        startAnimation();
        imgVoice.setVisibility(View.VISIBLE);
        listVoiceTip.setVisibility(View.GONE);

        startVoice();
    }

    private void hideVoice() {
        isListen = false;
        AndroidUtils.buttonDrawableLeft(btnVoice, R.drawable.voice_on);
        btnVoice.setText(R.string.btn_voice_start);
        textVoiceTip.setText(R.string.text_tip_voice1);

        imgVoice.setVisibility(View.GONE);
        stopAnimation();

        initTipListData();
        listVoiceTip.setVisibility(View.VISIBLE);

        stopVoice();
    }

    private void initTipListData() {
        if (dataList == null || dataList.isEmpty()) {
            String voice = SPUtil.getString("key_voice_tip", null);
            // A stored string of two characters or fewer, such as an empty JSON array, falls back
            // to the four built-in tips.
            if (voice == null || voice.length() <= 2) {
                dataList = new ArrayList<>(4);
                dataList.add(new TipVoiceEntity("“附近好吃的”"));
                dataList.add(new TipVoiceEntity("“今天天气”"));
                dataList.add(new TipVoiceEntity("“唱首歌”"));
                dataList.add(new TipVoiceEntity("“讲个段子”"));
            } else {
                JSONArray jsonArray = JSON.parseArray(voice);
                // An array that parses but has no entries also falls back to the defaults.
                if (jsonArray.size() > 0) {
                    int size = jsonArray.size();
                    dataList = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        voice = jsonArray.getString(i);
                        dataList.add(new TipVoiceEntity(voice));
                    }
                } else {
                    dataList = new ArrayList<>(4);
                    dataList.add(new TipVoiceEntity("“附近好吃的”"));
                    dataList.add(new TipVoiceEntity("“今天天气”"));
                    dataList.add(new TipVoiceEntity("“唱首歌”"));
                    dataList.add(new TipVoiceEntity("“讲个段子”"));
                }
            }
        }

        List<TipVoiceEntity> retList;

        // show the tips four at a time, rotating through the list
        if (dataList.size() > 4) {
            if (tipIdx >= dataList.size()) {
                tipIdx = 0;
            }
            int toIdx = tipIdx + 4;
            if (toIdx >= dataList.size()) {
                toIdx = dataList.size();
            }

            // subList is a view backed by dataList; that is valid here because dataList is not
            // modified after loading.
            retList = dataList.subList(tipIdx, toIdx);
            tipIdx = toIdx;
        } else {
            retList = dataList;
        }

        // The adapter is created and attached only once; later calls just swap its data.
        if (adapter == null) {
            adapter = new NLAdapter<>(context);
            adapter.setViewHolderClass(TipVoiceHolder.class);
            adapter.setDataList(retList);
            listVoiceTip.setAdapter(adapter);
        } else {
            adapter.update(retList);
        }
    }

    public interface Listener {
        void onVoiceStart();

        void onVoiceStop();

        void onVoiceFinish(String text);
    }
}
