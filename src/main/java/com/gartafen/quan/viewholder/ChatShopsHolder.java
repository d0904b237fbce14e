/*
 * Shows a shop list reply as a horizontal row whose items are bound by ShopViewHolder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;

import org.xutils.view.annotation.ContentView;

/**
 * DoDo 推荐的多家商户
 */
@ContentView(R.layout.item_chat_items)
public class ChatShopsHolder extends ChatItemsHolder
{

    public ChatShopsHolder(View itemView)
    {
        super(itemView, ShopViewHolder.class);
    }

}
