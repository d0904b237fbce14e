/*
 * Shows a video chat message as a fixed-ratio preview with its duration, on top of the shared
 * message and feedback parts from ChatViewHolder. The preview box is sized once in the
 * constructor. Each bind first lets the parent set chat, then takes the video entity from it,
 * which the play handler checks before posting it.
 */
package com.gartafen.quan.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.entity.ChatVideoEntity;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.widget.RoundLayout;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.item_chat_video)
public class ChatVideoHolder extends ChatViewHolder
{

    @ViewInject(R.id.layoutVideo)
    private RoundLayout layoutVideo;
    @ViewInject(R.id.textTime)
    private TextView textTime;
    private ChatVideoEntity chatVideo;

    public ChatVideoHolder(View itemView)
    {
        super(itemView);
        this.imageOpt = ImageUtils.buildVideoOptions();
        // Full screen width minus a 15dp margin on each side, with a height of half that: on a
        // 1080px screen at density 3 this gives 1080 - 45*2 = 990 wide and 495 tall.
        int imgWidth = DensityUtil.getScreenWidth() - DensityUtil.dip2px(15) * 2;
        ViewGroup.LayoutParams layoutParams = layoutVideo.getLayoutParams();
        layoutParams.height = imgWidth / 2;
        layoutParams.width = imgWidth;
        layoutVideo.setLayoutParams(layoutParams);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        // Must run first, since it assigns the chat field read on the next line.
        super.loadViewData(pos, data);
        // The chat content has to be a ChatVideoEntity here, or the assignment throws.
        this.chatVideo = chat.getContent();
        textTime.setText(chatVideo.getVideoTimeStr());
    }

    @Event(R.id.playView)
    private void onVideoPlayClick(View view)
    {
        // Before any bind chatVideo is null; that case and a missing URL both show a short tip
        // instead of posting message 12010.
        if (chatVideo!=null&&!TextUtils.isEmpty(chatVideo.getVideoUrl()))
        {
            MsgUtils.send(12010,this.chatVideo);
        }else{
            TipUtil.showShort("无效视频,无法播放.");
        }
    }

}
