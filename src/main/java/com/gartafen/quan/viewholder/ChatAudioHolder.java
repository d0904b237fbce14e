/*
 * Shows an audio reply's play time and toggles playback when tapped. Binding keeps the
 * ChatAudioEntity so the click handler can find its URL, and the shared Mp3Utils player decides
 * whether that URL is the one playing.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.entity.ChatAudioEntity;
import com.gartafen.quan.utils.Mp3Utils;
import com.gartafen.quan.utils.ThreadPool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * DoDo 回复的语音或歌曲：显示时长，点击播放，播放中再点击停止
 */
@ContentView(R.layout.item_chat_audio)
public class ChatAudioHolder extends ChatViewHolder
{

    @ViewInject(R.id.textTime)
    private TextView textTime;
    private ChatAudioEntity chatAudio;

    public ChatAudioHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        super.loadViewData(pos, data);
        // Stored so that onPlayClick uses the URL of the item most recently bound to this recycled
        // holder.
        this.chatAudio = chat.getContent();
        // A play time of 12 shows as 12".
        textTime.setText(chatAudio.getPlayTime() + "\"");
    }

    @Event(R.id.playView)
    private void onPlayClick(View view)
    {
        final Mp3Utils player = Mp3Utils.getMp3Player();
        final String url = chatAudio.getAudioUrl();
        // Only a tap on the item that is playing stops it, and a tap on any other item starts that
        // one.
        if (player.isPlaying(url))
        {
            player.stop();
        }else{
            // 准备音频会阻塞，放到后台线程
            ThreadPool.execute(new Runnable() {
                @Override
                public void run()
                {
                    player.play(url);
                }
            });
        }
    }

}
