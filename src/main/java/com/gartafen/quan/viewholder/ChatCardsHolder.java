/*
 * Shows a card list reply as a horizontal row whose items are bound by CardViewHolder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;

import org.xutils.view.annotation.ContentView;

/**
 * DoDo 回复的多张图文卡片
 */
@ContentView(R.layout.item_chat_items)
public class ChatCardsHolder extends ChatItemsHolder
{

    public ChatCardsHolder(View itemView)
    {
        super(itemView, CardViewHolder.class);
    }

}
