/*
 * Plays a video whose URL arrives in the key_url extra, using a VideoView on a black window. A
 * loading dialog covers the wait until the player is prepared or reports an error. A
 * MediaController provides playback controls. An empty or missing URL shows a tip and closes the
 * screen before the dialog or the controller is created.
 */
package com.gartafen.quan.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.widget.loading.LoadingDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_video)
public class VideoActivity extends BaseActivity {

    public static final String KEY_URL = "key_url";
    @ViewInject(R.id.videoView)
    private VideoView videoView;
    private LoadingDialog mLoadDialog;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setBackgroundDrawableResource(R.color.black);
        super.onCreate(savedInstanceState);

        String url = getParam(VideoActivity.KEY_URL);
        if(TextUtils.isEmpty(url)){
            TipUtil.showShort("无效的视频链接.");
            finish();
        } else {
            mLoadDialog = new LoadingDialog(this, "视频加载中,请稍后...");
            mLoadDialog.show();

            // Each plain show() call, such as a tap on the video, keeps the controls up for 5
            // seconds.
            mediaController = new MediaController(this) {
                @Override
                public void show() {
                    super.show(5000);
                }
            };

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mLoadDialog.cancel();
                    // Once prepared, the loading dialog closes and the controls show for 10
                    // seconds. On completion, show(0) keeps them visible with no timeout, leaving
                    // the controls at hand after playback ends.
                    mediaController.show(10000);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaController.show(0);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mLoadDialog.cancel();
                    TipUtil.showShort("视频加载失败.");
                    // Returning false leaves the error to VideoView's default handling after the
                    // dialog is closed and the tip shown.
                    return false;
                }
            });
            //选择视频资源：
            Uri uri = Uri.parse(url);
            //关联videoview和mediacontroller：
            videoView.setMediaController(mediaController);
            //设置videoview播放的资源：
            videoView.setVideoURI(uri);
            //开始播放：
            videoView.start();
            //同时需要让videoview获得焦点
            videoView.requestFocus();
        }
    }

    @Override
    public void goBack(View view) {
        super.goBack(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is only created when a valid url was passed in
        if (mLoadDialog != null) {
            mLoadDialog.cancel();
        }
    }
}
