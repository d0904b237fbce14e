/*
 * Binds the parts shared by chat reply rows: the message text with its avatar, and up to two
 * feedback buttons read from the chat's ext feedback entries 0 and 1. Subclasses supply the
 * layout, call loadViewData first, and then read the protected chat field it stores. The click
 * handlers look the entry up again in chat at click time and post message 12008 with its id and
 * value.
 */
package com.gartafen.quan.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.utils.MsgUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ChatViewHolder extends BaseViewHolder
{
    protected TextView textChat;
    @ViewInject(R.id.imgAvatar)
    private ImageView imgAvatar;
    @ViewInject(R.id.layoutChatExt)
    private View layoutChatExt;
    @ViewInject(R.id.textExtChat1)
    private TextView textExtChat1;
    @ViewInject(R.id.textExtChat2)
    private TextView textExtChat2;
    protected ChatEntity chat;

    public ChatViewHolder(View itemView)
    {
        super(itemView);
        // Looked up directly instead of injected, so a layout without a textChat view leaves it
        // null, and the message part is skipped in both the constructor and loadViewData.
        this.textChat = itemView.findViewById(R.id.textChat);
        if (textChat!=null)
        {
            textChat.setTextIsSelectable(true);
        }
        textExtChat1.setTextIsSelectable(true);
        textExtChat2.setTextIsSelectable(true);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        this.chat = (ChatEntity) data;
        if (textChat!=null)
        {
            // An empty or null message hides the avatar together with the text, leaving only the
            // feedback part.
            if (TextUtils.isEmpty(chat.getMessage()))
            {
                imgAvatar.setVisibility(View.GONE);
                textChat.setVisibility(View.GONE);
            }else{
                textChat.setText(chat.getMessage());
                imgAvatar.setVisibility(View.VISIBLE);
                textChat.setVisibility(View.VISIBLE);
            }
        }
        // Tracks whether either feedback entry exists. For example, entry 0 present and entry 1
        // absent shows the first button, hides the second and keeps the container visible.
        boolean isShow = false;
        JSONObject extFeedBack = chat.getExtFeedBack(0);
        if (extFeedBack!=null)
        {
            isShow = true;
            String ext = extFeedBack.getString("value");
            textExtChat1.setText(ext);
            textExtChat1.setVisibility(View.VISIBLE);
        }else{
            textExtChat1.setVisibility(View.GONE);
        }
        extFeedBack = chat.getExtFeedBack(1);
        if (extFeedBack!=null)
        {
            isShow = true;
            String ext = extFeedBack.getString("value");
            textExtChat2.setText(ext);
            textExtChat2.setVisibility(View.VISIBLE);
        }else{
            textExtChat2.setVisibility(View.GONE);
        }
        if (isShow)
        {
            layoutChatExt.setVisibility(View.VISIBLE);
        }else{
            layoutChatExt.setVisibility(View.GONE);
        }
    }

    @Event(R.id.textExtChat1)
    private void onExt1Click(View view)
    {
        JSONObject extFeedBack = chat.getExtFeedBack(0);
        if (extFeedBack!=null)
        {
            // A missing id is sent as 0, while the value is passed on as read.
            Integer id = extFeedBack.getInteger("id");
            String msg = extFeedBack.getString("value");
            MsgUtils.send(12008,id==null?0:id,msg);
        }
    }

    @Event(R.id.textExtChat2)
    private void onExt2Click(View view)
    {
        JSONObject extFeedBack = chat.getExtFeedBack(1);
        if (extFeedBack!=null)
        {
            Integer id = extFeedBack.getInteger("id");
            String msg = extFeedBack.getString("value");
            MsgUtils.send(12008,id==null?0:id,msg);
        }
    }

}
