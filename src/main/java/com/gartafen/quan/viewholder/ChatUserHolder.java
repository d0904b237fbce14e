/*
 * Shows a chat message sent by the user. The message text comes from the bound ChatEntity, while
 * the avatar comes from the current user held by ApiManager rather than from the message. Avatar
 * options are built once per holder and reused on every bind.
 */
package com.gartafen.quan.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.utils.ImageUtils;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.item_chat_user)
public class ChatUserHolder extends BaseViewHolder
{

    @ViewInject(R.id.textChat)
    private TextView textChat;
    @ViewInject(R.id.imgAvatar)
    private ImageView imgAvatar;
    private ImageOptions imageOptions;

    public ChatUserHolder(View itemView)
    {
        super(itemView);
        imageOptions = ImageUtils.buildAvatarOptions(R.drawable.def_chat_avatar);
        // Lets the user select and copy the message text; the flag stays on the view, so setting
        // it once covers every later bind.
        textChat.setTextIsSelectable(true);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        ChatEntity chat = (ChatEntity) data;
        textChat.setText(chat.getMessage());
        UserEntity user = ApiManager.getManager().getUser();
        // With no current user or an empty avatar URL the load is skipped, and the view keeps
        // whatever image it already shows.
        if (user!=null&&!TextUtils.isEmpty(user.getAvatarUrl()))
        {
            x.image().bind(imgAvatar,user.getAvatarUrl(),imageOptions);
        }
    }
}
