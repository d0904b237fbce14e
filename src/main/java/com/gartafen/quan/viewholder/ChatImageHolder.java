/*
 * Shows an image reply by using the message text as the image URL and loading it into imgChat with
 * xUtils.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.utils.ImageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * DoDo 回复的图片，消息内容即图片地址
 */
@ContentView(R.layout.item_chat_image)
public class ChatImageHolder extends ChatViewHolder
{

    @ViewInject(R.id.imgChat)
    private ImageView imgChat;

    public ChatImageHolder(View itemView)
    {
        super(itemView);
        // FIT_CENTER shows the whole image, whereas CardViewHolder uses CENTER_CROP to fill its
        // frame.
        this.imageOpt = ImageUtils.buildCardOptions(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        super.loadViewData(pos, data);
        x.image().bind(imgChat,chat.getMessage(),imageOpt);
    }

}
