/*
 * Shows a single card reply by reusing CardViewHolder on the layoutCard sub-view, created once per
 * holder. Each bind runs the chat binding first, then passes the message content, a CardEntity, to
 * the card holder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.entity.CardEntity;

import org.xutils.view.annotation.ContentView;

/**
 * DoDo 回复的一张图文卡片
 */
@ContentView(R.layout.item_chat_card)
public class ChatCardHolder extends ChatViewHolder
{

    private final CardViewHolder cardHolder;

    public ChatCardHolder(View itemView)
    {
        super(itemView);
        cardHolder = new CardViewHolder(itemView.findViewById(R.id.layoutCard));
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        super.loadViewData(pos, data);
        cardHolder.loadViewData(pos, chat.<CardEntity>getContent());
    }

}
